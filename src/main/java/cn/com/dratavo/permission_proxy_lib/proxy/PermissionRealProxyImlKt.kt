/*
 * Shared request routine behind every PermissionRealProxyIml request. It skips the call when
 * inputs are missing and answers at once if everything is already granted. Otherwise it prompts
 * through XXPermissions and relays the result.
 */
package cn.com.dratavo.permission_proxy_lib.proxy

import android.app.Activity
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions

internal fun Activity?.request(
    iPermissionCallBack: IPermissionCallBack?,
    vararg permission: String
) {
    // Any null input or an empty list returns with no callback at all.
    if (this == null || iPermissionCallBack == null || permission.isEmpty()) {
        return
    }

    val hasPermissions = XXPermissions.hasPermission(this, arrayOf(permission))
    if (hasPermissions) {
        // Reports the requested names, for example storage already granted yields
        // onGranted([READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE]) with no prompt.
        iPermissionCallBack.onGranted(listOf(*permission))
        return
    }

    XXPermissions.with(this)
        .permission(arrayOf(permission))
        .request(object : OnPermission {
            override fun hasPermission(granted: List<String>, all: Boolean) {
                // Only a full grant is relayed; a partial grant is ignored here.
                if (all) {
                    iPermissionCallBack?.onGranted(granted)
                }
            }

            override fun noPermission(denied: List<String>, quick: Boolean) {
                iPermissionCallBack?.onDenied(denied)
            }

        })
}
