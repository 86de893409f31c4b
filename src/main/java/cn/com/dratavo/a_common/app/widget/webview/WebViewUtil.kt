/*
 * Appends query parameters to WebView URLs: the common ones from the cached user, or a single
 * key/value pair. The @JvmName wrappers expose the extensions as plain functions.
 */
package cn.com.dratavo.a_common.app.widget.webview

import cn.com.dratavo.a_common.app.util.CacheUtil

import java.net.URLEncoder

/**
 * webView url添加公参（学段、學校、Token等）
 */
object WebViewUtil {

    fun String.addCommonParams(): String {
        var res = this
        if (CacheUtil.getUser() != null) {
            // Missing user fields become empty strings and a missing dotFlyFix becomes 0. Only
            // hostUrl is URL-encoded.
            val hostUrl = CacheUtil.getUser()?.hostUrl.orEmpty()
            val token = CacheUtil.getUser()?.jsessionid.orEmpty()
            val beginYear = CacheUtil.getUser()?.beginYear.orEmpty()
            val schoolKey = CacheUtil.getUser()?.schoolKey.orEmpty()
            val fix = CacheUtil.getUser()?.dotFlyFix ?: 0
            try {
                // Always opens the query with "?", e.g. page.html becomes
                // page.html?host=...&token=...&dotFlyFix=0.
                res += "?host=${URLEncoder.encode(hostUrl, "UTF-8")}" +
                        "&token=$token" +
                        "&beginYear=$beginYear" +
                        "&schoolKey=$schoolKey" +
                        "&dotFlyFix=$fix"
            } catch (e: Exception) {
            }
        }
        return res
    }

    fun String.addUrlParams(key: String, value: String?): String {
        var res = this
        // The first parameter starts the query with "?" (no user cached: addCommonParams added none).
        res += "${if (res.contains("?")) "&" else "?"}$key=${value.orEmpty()}"
        // A null value leaves the value empty, e.g. a?x=1 with key k gives a?x=1&k=.
        return res
    }

    @JvmName("addCommonParamsTo")
    fun addCommonParams(url: String): String = url.addCommonParams()

    @JvmName("addUrlParamsTo")
    fun addUrlParams(url: String, key: String, value: String?): String = url.addUrlParams(key, value)

}
