/*
 * Opens this app's permission settings. It chooses a vendor settings intent by manufacturer name
 * and uses the standard app details screen for other makers. If the first launch throws, for
 * example when the vendor screen is absent on the device, it retries once with the app details
 * screen.
 */
package cn.com.dratavo.a_common.dmpen.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * 跳转到本应用的权限设置页面：先试厂商的权限管理页，打不开时退回系统的应用详情页
 */
object JumpPermissionManagement {

    @JvmStatic
    fun GoToSetting(activity: Activity?) {
        // Without an activity there is nothing to start from, so the call returns quietly.
        if (activity == null) return
        // The name is lowercased before matching, so "HUAWEI" and "Huawei" both take the first
        // branch.
        val vendorIntent = when (Build.MANUFACTURER.lowercase()) {
            "huawei", "honor" -> Intent().setComponent(
                ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
            )
            "xiaomi" -> Intent("miui.intent.action.APP_PERM_EDITOR")
                .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                .putExtra("extra_pkgname", activity.packageName)
            "oppo" -> Intent().setComponent(
                ComponentName("com.coloros.securitypermission", "com.coloros.securitypermission.permission.PermissionAppAllPermissionActivity")
            ).putExtra("packageName", activity.packageName)
            "vivo" -> Intent().setComponent(
                ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
            ).putExtra("packagename", activity.packageName)
            "meizu" -> Intent("com.meizu.safe.security.SHOW_APPSEC")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("packageName", activity.packageName)
            else -> null
        }
        try {
            activity.startActivity(vendorIntent ?: appDetailsIntent(activity))
        } catch (e: Exception) {
            // Second attempt; its exceptions are only printed, not passed to the caller.
            try {
                activity.startActivity(appDetailsIntent(activity))
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
    }

    /**
     * The package URI names this app, so the details screen opens on its page.
     */
    private fun appDetailsIntent(activity: Activity): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", activity.packageName, null))
}
