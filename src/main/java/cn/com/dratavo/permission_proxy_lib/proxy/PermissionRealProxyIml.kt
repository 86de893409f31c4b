/*
 * Maps each named request to a fixed list of Android manifest permissions and hands it to the
 * Activity.request extension, which checks, prompts and reports through the callback. The two has*
 * methods query XXPermissions directly and never prompt the user. No state is kept, so calls can
 * be made in any order and repeated, and each call starts a fresh check.
 */
package cn.com.dratavo.permission_proxy_lib.proxy

import android.Manifest
import android.app.Activity
import android.content.Context
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack
import com.hjq.permissions.XXPermissions

class PermissionRealProxyIml : IProxyPermission {
    override fun requestAll(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        // Five permissions go into one prompt; onGranted fires only when all five end up granted,
        // and a partial grant does not reach onGranted.
        context.request(
            iPermissionCallBack,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    override fun requestStorage(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        context.request(
            iPermissionCallBack,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    override fun requestOverLay(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        // Uses the same request path as the runtime permissions, with the single name that
        // hasOverLayPermissions also checks.
        context.request(
            iPermissionCallBack,
            Manifest.permission.SYSTEM_ALERT_WINDOW
        )
    }

    override fun requestRecord(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        context.request(
            iPermissionCallBack,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
    }

    override fun requestAudio(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        context.request(
            iPermissionCallBack,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )
    }

    override fun requestCamera(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        context.request(
            iPermissionCallBack,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    }

    override fun requestLocation(context: Activity?, iPermissionCallBack: IPermissionCallBack?) {
        // Asks for fine and coarse location together, whereas requestAll asks for fine location
        // alone.
        context.request(
            iPermissionCallBack,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    override fun request(
        context: Activity?,
        permissions: Array<String>?,
        iPermissionCallBack: IPermissionCallBack?
    ) {
        // A null array ends the call silently: neither onGranted nor onDenied is invoked, so a
        // caller waiting on the callback gets nothing.
        if (permissions == null) {
            return
        }
        context.request(iPermissionCallBack, *permissions)
    }

    override fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        return XXPermissions.hasPermission(context, arrayOf(permissions))
    }

    override fun hasOverLayPermissions(context: Context?): Boolean {
        return XXPermissions.hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)
    }
}
