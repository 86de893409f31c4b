/*
 * Entry point for callers: a lazily created, process-wide instance that forwards every
 * IProxyPermission call unchanged to a PermissionRealProxyIml. It adds no checks or state of its
 * own, so all null handling and all permission sets live in the delegate. The constructor
 * parameter lets a different PermissionRealProxyIml be supplied in place of the default one.
 */
package cn.com.dratavo.permission_proxy_lib.proxy

import android.app.Activity
import android.content.Context
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack

class PermissionProxyIml(
    private val realProxyIml: PermissionRealProxyIml = PermissionRealProxyIml()
) : IProxyPermission {

    /**
     * 请求获取所有权限(存储/摄像头/录音/精准定位)权限
     */
    override fun requestAll(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        // A null context or callback is passed through as is, and the delegate decides what to do
        // with it.
        realProxyIml.requestAll(context, iPermissionCallBack)
    }

    /**
     * 请求获取存储权限
     */
    override fun requestStorage(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        realProxyIml.requestStorage(context, iPermissionCallBack)
    }

    /**
     * 请求悬浮窗权限
     */
    override fun requestOverLay(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        realProxyIml.requestOverLay(context, iPermissionCallBack)
    }

    /**
     * 请求获取录像权限(存储/录音)
     */
    override fun requestRecord(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        realProxyIml.requestRecord(context, iPermissionCallBack)
    }

    /**
     * 请求获取录音权限(摄像头/麦克风)
     */
    override fun requestAudio(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        realProxyIml.requestAudio(context, iPermissionCallBack)
    }

    /**
     * 请求获取拍照权限(存储/摄像头)
     */
    override fun requestCamera(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        realProxyIml.requestCamera(context, iPermissionCallBack)
    }

    /**
     * 精准定位权限
     */
    override fun requestLocation(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        realProxyIml.requestLocation(context, iPermissionCallBack)
    }

    /**
     * 获取所需的权限
     */
    override fun request(
        context: Activity?,
        permissions: Array<String>?,
        iPermissionCallBack: IPermissionCallBack?
    ) {
        realProxyIml.request(context, permissions, iPermissionCallBack)
    }

    /**
     * 检测权限
     */
    override fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        // Spreads the vararg back out so the delegate receives the same individual strings rather
        // than a nested array.
        return realProxyIml.hasPermissions(context, *permissions)
    }

    /**
     * 检测悬浮窗权限
     */
    override fun hasOverLayPermissions(context: Context?): Boolean {
        return realProxyIml.hasOverLayPermissions(context)
    }

    /**
     * Holds the shared instance; a PermissionProxyIml built directly with its constructor is a
     * separate object.
     */
    companion object {

        @get:JvmName("instance")
        val instance: PermissionProxyIml by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // With SYNCHRONIZED mode, concurrent first calls still construct exactly one instance,
            // and that instance uses the default PermissionRealProxyIml.
            PermissionProxyIml()
        }

        // Callers ask for it as getInstance(); the property's own getter is renamed to leave that name free.
        fun getInstance() = instance
    }

}
