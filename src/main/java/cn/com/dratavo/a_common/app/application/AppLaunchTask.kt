/*
 * Runs the app's startup setup through a task dispatcher. Storage, routing, logging, crash
 * handling, page-state callbacks and two task classes are registered on one dispatcher, which is
 * started and then awaited. Only after that is the statistics setup handed to a separate delay
 * dispatcher. init is the single entry point and needs the application instance. The log directory
 * is taken from that instance, and the crash handler is given a fixed launch activity class to
 * restart into.
 */
package cn.com.dratavo.a_common.app.application

import android.util.Log
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.config.FilePathUtils
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.HttpLogUtil
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mobstat.StatService
import com.blankj.utilcode.util.LogUtils
import com.eachann.launch.starter.DelayInitDispatcher
import com.eachann.launch.starter.TaskDispatcher
import com.eachann.launch.starter.task.MainTask
import com.eachann.launch.starter.task.Task
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadSir
import com.tencent.mmkv.MMKV
import kotlin.LazyThreadSafetyMode

class AppLaunchTask private constructor() {

    /***
     * 初始化
     */
    fun init(baseApp: BaseApplication) {
        // The start time is taken before any dispatcher setup, so the duration logged at the end
        // covers all registered work up to the start of the delay dispatcher.
        val startTime = System.currentTimeMillis()
        TaskDispatcher.init(baseApp)
        var dispatcher = TaskDispatcher.createInstance()
        //Mmkv初始化
        dispatcher.addTask(object : MainTask() {
            override fun run() {
                initMMKV(baseApp)
            }
        })
        //ARouter初始化
        dispatcher.addTask(object : MainTask() {
            override fun run() {
                initARouter(baseApp)
            }
        })
        dispatcher.addTask(AppLaunchInit3Task(baseApp))
        //初始化 log
        dispatcher.addTask(object : MainTask() {
            override fun run() {
                initLogUtil(baseApp)
            }
        })
        //初始化 CrashHandler
        dispatcher.addTask(object : Task() {
            override fun run() {
                initCrashHandler(baseApp)
            }
        })
        //初始化 LoadSir
        dispatcher.addTask(object : Task() {
            override fun run() {
                initLoadSir()
            }
        })
        dispatcher.addTask(AppLaunchInit7Task())
        dispatcher.start()
        // await runs before the delay dispatcher is created, so the statistics task is queued only
        // after the first set of tasks has been waited on.
        dispatcher.await()
        var delayInitDispatcher = DelayInitDispatcher()

        //百度初始化
        delayInitDispatcher.addTask(object : Task() {
            override fun run() {
                initBaiduMtj(baseApp)
            }
        })
        delayInitDispatcher.start()
        Log.e("BaseApplication", "onCreate  ${System.currentTimeMillis() - startTime}")
    }

    /**
     * 初始化MMKV
     */
    private fun initMMKV(baseApp: BaseApplication) {
        //初始化 Application 内部存储 私有路径
        MMKV.initialize("${baseApp.filesDir?.absolutePath}/mmkv")
    }

    /**
     * 初始化ARouter
     */
    private fun initARouter(baseApp: BaseApplication) {
        //ARouter
        ARouter.init(baseApp)
    }

    /**
     * 初始化 CrashHandle
     */
    private fun initCrashHandler(baseApp: BaseApplication) {
        //防止闪退
        CrashHandler.getInstance()
            .init(
                baseApp, Class.forName("cn.com.dratavo.smarthomeworkforstudent.ui.LaunchActivity")
            )
    }

    /**
     * 初始化 LogUtil
     */
    private fun initLogUtil(baseApp: BaseApplication) {
        //LogUtil

        LogUtils.getConfig().apply {
            // Log files go under the path FilePathUtils gives for this application, and
            // setSaveDays(5) keeps five days of files.
            setDir(FilePathUtils.getLogPath(baseApp))
            setSaveDays(5)
            setGlobalTag("SmartHomeworkTag")
                .setLogSwitch(true)
                .setLogHeadSwitch(false)
                .setConsoleSwitch(true)
                .setLog2FileSwitch(true)
        }
        // HTTP logging follows the debug flag, while the general log, console and file switches
        // above are on in every build.
        HttpLogUtil.init(ENV.DEBUG)
    }

    /**
     * 初始化 第三方平台 百度
     */

    fun initBaiduMtj(baseApp: BaseApplication) {
        try {
            // Only channel type 3 sets this flag, and that case runs the empty branch below; every
            // other value starts statistics.
            val isCurrentHWFlavor =
                when (ENV.PROJECT_CHANNEL_TYPE) {
                    3 -> true
                    else -> false
                }
            // When CacheUtil.isFirst() is true, the method returns before any statistics call, so
            // nothing is started on that launch.
            if (CacheUtil.isFirst()) {
                return
            }
            if (isCurrentHWFlavor)
            else {
                //统计重构
                ENV.baiduStatService = true
                // ENV.baiduStatService is set just before these calls and stays true even if one
                // of them throws, because the catch below only prints.
                StatService.setAppChannel(baseApp, ENV.FLAVOR, true)
                StatService.setDebugOn(ENV.DEBUG)
                StatService.start(baseApp)
            }

        } catch (e: Exception) {
            // Any exception here is printed and swallowed, so a statistics failure does not stop
            // startup.
            e.printStackTrace()
        }

    }

    /**
     * LoadSir 初始化
     */
    private fun initLoadSir() {
        // Loading, error and empty callbacks are registered, and the success callback is the
        // default page state.
        LoadSir.beginBuilder()
            .addCallback(LoadingCallback())
            .addCallback(ErrorCallback())
            .addCallback(EmptyCallback())
            .setDefaultCallback(SuccessCallback::class.java)
            .commit()
    }

    companion object {
        /**
         * With SYNCHRONIZED, the instance is created once on first access, even when several
         * threads read INSTANCE at once.
         */
        val INSTANCE: AppLaunchTask by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppLaunchTask()
        }
    }
}
