/*
 * Abstract application base that stores itself in the companion app field, runs the startup tasks
 * and starts the BLE manager, which onTerminate shuts down again.
 */
package cn.com.dratavo.a_common.app.application

import androidx.multidex.MultiDex
import cn.com.melvonex.dmpenengine.AvaBleManager
import me.hgj.jetpackmvvm.base.BaseApp

abstract class BaseApplication : BaseApp() {

    companion object {
        lateinit var app: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        // app is assigned before the startup tasks run, so code reached from them can read it.
        app = this
        MultiDex.install(this) //安装分包
        AppLaunchTask.INSTANCE.init(this)
        AvaBleManager.init(this,false)
    }

    override fun onTerminate() {
        super.onTerminate()
        AvaBleManager.deInit()
    }
}
