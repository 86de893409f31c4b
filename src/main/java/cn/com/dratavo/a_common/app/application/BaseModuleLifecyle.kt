/*
 * Base for module startup hooks; setApp must store the application before onCreate runs, because
 * subclasses read baseApp there.
 */
package cn.com.dratavo.a_common.app.application

/**
 * Application生命周期接口
 */

abstract class BaseModuleLifecyle {
    protected var baseApp: BaseApplication? = null
    fun setApp(baseModuleLifecyle: BaseApplication) {
        baseApp = baseModuleLifecyle
    }

    @Throws(ClassNotFoundException::class)
    abstract fun onCreate()

}
