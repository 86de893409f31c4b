package cn.com.dratavo.a_common.app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import cn.com.dratavo.a_common.app.application.BaseApplication

/**
 * Network state of the device: any connection, Wi-Fi, Wi-Fi name.
 */
@Suppress("DEPRECATION")
object NetUtils {

    private fun connectivity(): ConnectivityManager? =
        BaseApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    fun isNetworkAvailable(): Boolean {
        return connectivity()?.activeNetworkInfo?.isConnected == true
    }

    fun isWifiAvailable(): Boolean {
        val info = connectivity()?.activeNetworkInfo
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    /** Name of the connected Wi-Fi without the quotes, "" when there is none. */
    fun getWifiSSIDName(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val ssid = wifiManager?.connectionInfo?.ssid ?: return ""
        if (ssid == WifiManager.UNKNOWN_SSID) return ""
        return ssid.removeSurrounding("\"")
    }
}
