/*
 * Defines the permission operations the library exposes: named requests for fixed permission sets,
 * a request for any set, and synchronous checks. Requests take a nullable Activity and callback
 * and report their results later through IPermissionCallBack. The two checks return a Boolean
 * directly and need only a Context.
 */
package cn.com.dratavo.permission_proxy_lib.proxy

import android.app.Activity
import android.content.Context
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack

/**
 * Both PermissionProxyIml and PermissionRealProxyIml implement it, so either can stand behind this
 * type.
 */
interface IProxyPermission {

    /**
     * 请求获取所有权限(存储/摄像头/录音/精准定位)权限
     */
    fun requestAll(context: Activity?, iPermissionCallBack: IPermissionCallBack?)

    /**
     * 请求获取存储权限
     */
    fun requestStorage(context: Activity?, iPermissionCallBack: IPermissionCallBack?)

    /**
     * 请求悬浮窗权限
     */
    fun requestOverLay(context: Activity?, iPermissionCallBack: IPermissionCallBack?)

    /**
     * 请求获取录像权限(存储/录音)
     */
    fun requestRecord(context: Activity?, iPermissionCallBack: IPermissionCallBack?)

    /**
     * 请求获取录音权限(摄像头/麦克风)
     */
    fun requestAudio(context: Activity?, iPermissionCallBack: IPermissionCallBack?)

    /**
     * 请求获取拍照权限(存储/摄像头)
     */
    fun requestCamera(context: Activity?, iPermissionCallBack: IPermissionCallBack?)

    /**
     * 精准定位权限
     */
    fun requestLocation(context: Activity?, iPermissionCallBack: IPermissionCallBack?)

    /**
     * 获取所需的权限
     */
    fun request(
        context: Activity?,
        permissions: Array<String>?,
        iPermissionCallBack: IPermissionCallBack?
    )

    /**
     * 检测权限
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean

    /**
     * 检测悬浮窗权限
     */
    fun hasOverLayPermissions(context: Context?): Boolean

}
