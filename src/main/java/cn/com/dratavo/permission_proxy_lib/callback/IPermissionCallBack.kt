/*
 * Callback interface through which permission requests report the granted or denied permission
 * names.
 */
package cn.com.dratavo.permission_proxy_lib.callback

interface IPermissionCallBack {

    /**
     * 授予权限
     */
    fun onGranted(info: List<String>)

    /**
     * 拒绝权限
     */
    fun onDenied(info: List<String>)
}
