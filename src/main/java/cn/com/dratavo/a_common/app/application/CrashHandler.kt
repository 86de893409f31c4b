/*
 * Replaces the process's default uncaught exception handler with one shared instance. That
 * instance logs the stack trace, shows a toast, and then either forwards the crash to the previous
 * handler or sleeps, restarts into a given activity and exits. init must run first: it stores the
 * application and the restart activity and keeps the previous handler. The choice rests on the
 * last crash time kept in CacheUtil. A crash more than five seconds after the previous one
 * restarts the app, while a repeat within five seconds goes to the previous handler.
 */
package cn.com.dratavo.a_common.app.application

import android.app.Application
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import cn.com.dratavo.a_common.app.util.AppUtils
import cn.com.dratavo.a_common.app.util.CacheUtil
import com.blankj.utilcode.util.LogUtils
import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer

class CrashHandler : Thread.UncaughtExceptionHandler {

    private val TAG = "CrashHandler"

    //是否已显示过Toast
    private var hasToast = false

    /** 系统默认的UncaughtException处理类  */
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null


    /**  程序的Application对象  */
    var mApplication: Application? = null

    /**
     * 一个activity的class信息,用来重启
     */
    private var mClassOfFirstActivity: Class<*>? = null

    /**
     * 重启的延迟
     */
    private var mRestartTime = 500L

    /**
     * Toast提示文本
     */
    private var mCrashTip = "很抱歉,程序出现异常,即将为您重启应用!"


    companion object {
        /** 使用单例模式  */
        private val instance: CrashHandler = CrashHandler()

        /** 获取CrashHandler实例 ,单例模式  */
        fun getInstance(): CrashHandler {
            return instance
        }
    }

    /**
     * 初始化
     * @param application
     */
    fun init(application: Application, classOfFirstActivity: Class<*>?) {
        mApplication = application
        mClassOfFirstActivity = classOfFirstActivity
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
     * thread为出现未捕获异常的线程，ex为未捕获的异常，有了这个ex，我们就可以得到异常信息。
     */
    override fun uncaughtException(thread: Thread, ex: Throwable?) {
        // The trace is logged before the decision, so it is recorded on both paths.
        ex?.let {
            // 收集异常信息
            saveCatchInfo2File(it)
        }
        //异常且没有处理
        if (!handleException(ex) && mDefaultHandler != null) {
            //没有处理则让系统默认的异常处理器来处理
            mDefaultHandler!!.uncaughtException(thread, ex)
        } else {
            try {
                // This keeps the process alive for two seconds so the toast started in
                // handleException can appear before the restart and exit.
                Thread.sleep(2000)
            } catch (e: InterruptedException) {
                Log.e(TAG, "uncaughtException() InterruptedException:$e")
            }
            // Without a restart activity the app only exits.
            mClassOfFirstActivity?.run {
                // 重新启动应用
                AppUtils.reStartSystem(mApplication!!, this, mRestartTime)
            }
            // 结束系统
            AppUtils.exitSystem()

        }
    }

    /**
     * 描述：自定义错误处理,显示提示并记录崩溃时间.
     * @param ex 异常
     * @return true:距上次崩溃超过5秒;否则返回false.
     */
    private fun handleException(ex: Throwable?): Boolean {
        //使用Toast来显示提示信息
        if (!hasToast) {
            // The toast is shown on a new thread that prepares its own Looper, because Toast needs
            // a Looper on the calling thread.
            Thread {
                try {
                    Looper.prepare()
                    val toast = Toast.makeText(mApplication, mCrashTip, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                    Looper.loop()
                    hasToast = true

                } catch (e: Exception) {
                    Log.e(TAG, "handleException Toast error$e")
                }
            }.start()
        }
        // A null exception still gets the toast, but it leaves the stored crash time unchanged and
        // counts as unhandled.
        if (ex == null) {
            return false
        }
        val currentTime = System.currentTimeMillis()
        val lastTime = CacheUtil.getLastCrashTime()
        //保存此次系统崩溃时间
        CacheUtil.saveLastCrashTime(currentTime)
        Log.e(TAG, "CrashTime=$currentTime, 相差${currentTime - lastTime}")
        // Example: a previous crash at 10,000 ms and this one at 13,000 ms gives 3,000, so false;
        // at 16,000 ms it gives 6,000, so true.
        return currentTime - lastTime > 5000
    }


    /**
     * 保存错误信息到文件中
     */
    private fun saveCatchInfo2File(ex: Throwable) {
        try {
            val stringBuilder = StringBuffer()
            // The trace is wrapped in start and end markers and written through LogUtils, which
            // the startup config also sends to the log file.
            val sb = stringBuilder.append("------------------------start------------------------------\n")
                .append(getCrashInfo(ex))
                .append("\n------------------------end------------------------------")
            LogUtils.eTag(TAG, sb.toString())
        } catch (e: Exception) {
            Log.e(
                TAG,
                "saveCatchInfo2File() an error occured while writing file... Exception:"
            )
        }
    }

    private fun getCrashInfo(ex: Throwable): String {
        val writer: Writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex.stackTrace = ex.stackTrace
        ex.printStackTrace(printWriter)
        // Closing the PrintWriter flushes the trace into the StringWriter before it is read.
        printWriter.close()
        return writer.toString()
    }


}
