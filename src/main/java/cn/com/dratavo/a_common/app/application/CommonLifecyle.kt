/*
 * Runs the shared startup sequence for the application. onCreate installs MultiDex, then sets up
 * MMKV storage, LoadSir page states, Bugly crash reporting, the crash handler, file logging and
 * ARouter, in that order. The private helpers read baseApp, so setApp must be called first. With a
 * null baseApp, the MMKV path becomes the text "null/mmkv" because Kotlin string concatenation
 * turns null into text.
 */
package cn.com.dratavo.a_common.app.application

import androidx.multidex.MultiDex

import cn.com.dratavo.a_common.app.config.FolderConfig
import cn.com.dratavo.a_common.app.ext.getProcessName
import cn.com.dratavo.a_common.app.util.FileOperationUtils
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SDCardUtils
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadSir
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV

/**
 * 公共模块生命周期实现
 */

class CommonLifecyle : BaseModuleLifecyle() {
    /**
     * Class.forName below throws ClassNotFoundException when the named launch activity class is
     * absent, and that exception propagates out of onCreate.
     */
    @Throws(ClassNotFoundException::class)
    override fun onCreate() {
        MultiDex.install(baseApp)
        //初始化MMKV
        initMMKV()
        //初始化load sir
        initLoadSir()
        //初始化Bugly
        initBugly()
        //初始化崩溃日志
        CrashHandler.getInstance().init(
            BaseApplication.app,
            Class.forName("cn.com.dratavo.smarthomeworkforstudent.ui.LaunchActivity")
        )
        //初始化log utils
        initLogUtils()
        //初始化ARouter
        ARouter.init(baseApp)
    }
    /**
     * 初始化log utils
     */
    fun initLogUtils() {
        // The log directory, seven-day retention and file output are configured only when external
        // storage is available; otherwise LogUtils keeps its existing configuration.
        val config = LogUtils.getConfig()
        if (SDCardUtils.isSDCardEnableByEnvironment()) {
            val dir = FileOperationUtils.createOrExistsDir(BaseApplication.app, FolderConfig.LOG)
            config.setDir(dir)
            config.setSaveDays(7)
            config.setGlobalTag("smarthomework_tag").setLogSwitch(true).setConsoleSwitch(true)
            config.setLog2FileSwitch(true)
        }

    }


    /**
     * 初始化MMKV
     */
    private fun initMMKV() {
        // MMKV files live in an mmkv subfolder of the app's internal files directory.
        val rootDir = baseApp?.filesDir?.absolutePath + "/mmkv"
        MMKV.initialize(rootDir)
    }

    /**
     * 初始化loadsir
     */
    private fun initLoadSir() {
        // Registers loading, error and empty states, and makes success the default, so content
        // shows until a page switches to another callback.
        LoadSir.beginBuilder()
            .addCallback(LoadingCallback())
            .addCallback(ErrorCallback())
            .addCallback(EmptyCallback())
            .setDefaultCallback(SuccessCallback::class.java)
            .commit()
    }

    /**
     * 初始化Bugly
     */
    private fun initBugly() {

        // 获取当前包名
        val packageName = baseApp?.packageName
        // 获取当前进程名
        val processName = getProcessName(android.os.Process.myPid())
        // 设置是否为上报进程
        val strategy =
            CrashReport.UserStrategy(baseApp)
        // Crash reports are uploaded only from the process whose name equals the package name; an
        // unknown process name is also allowed to upload.
        strategy.setUploadProcess(processName == null || processName == packageName)
        // 初始化Bugly
        CrashReport.initCrashReport(baseApp, "YOUR_BUGLY_APP_ID", false, strategy) //bugly上报
    }
}
