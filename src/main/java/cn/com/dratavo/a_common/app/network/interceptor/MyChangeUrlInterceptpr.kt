/*
 * Rewrites each request's URL before LogInterceptor handles it: it appends isAppLogon=true and
 * picks a host. A request with a log_action header goes to the cached user's optSupportUrl.
 * Otherwise, a request without a smart header goes to the user's hostUrl. If neither applies, the
 * request goes to the debug address from ENV when that switch is enabled. The host is swapped by
 * replacing the ApiService.SERVER_URL_CLOUD text inside the URL.
 */
package cn.com.dratavo.a_common.app.network.interceptor

import android.text.TextUtils

import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.network.ApiService
import cn.com.dratavo.a_common.app.util.CacheUtil

import me.hgj.jetpackmvvm.ext.util.toStringNotNull
import me.hgj.jetpackmvvm.network.interceptor.logging.LogInterceptor

import okhttp3.Request

class MyChangeUrlInterceptpr : LogInterceptor() {

    override fun changeBaseURl(request: Request?): Request? {

        if (request == null) return null
        val headers = request.headers ?: return request
        // A request with no headers is returned untouched, so it does not even get the isAppLogon
        // parameter.
        if (headers.size == 0) return request

        // Method and body are carried over, so only the URL differs from the incoming request.
        var newRequest = request.newBuilder()
            .method(request.method, request.body)
            .url(request.url.newBuilder().addQueryParameter("isAppLogon", "true").build())
            .build()
        val isLogRequest: String = request.header("log_action").orEmpty()
        val supportUrl = CacheUtil.getUser()?.optSupportUrl.toStringNotNull()
        if (!TextUtils.isEmpty(isLogRequest) && !TextUtils.isEmpty(supportUrl)) {
            return replaceHost(newRequest, "$supportUrl/")
        } else {
            val hostUrl = CacheUtil.getUser()?.hostUrl.toStringNotNull()
            val isProxyRequest: String = request.header("smart").orEmpty()
            // A smart header blocks the user host, and the request falls through to the debug
            // check.
            if (TextUtils.isEmpty(isProxyRequest) && !TextUtils.isEmpty(hostUrl)) {
                return replaceHost(newRequest, "$hostUrl/")
            } else if (isDebugChange()) {//是否切换了ip地址
                // The debug value is used as it is, without the trailing slash added for user
                // URLs.
                newRequest = replaceHost(newRequest, ENV.DEBUG_CHANGE_IP_VALUE)
            }
        }
        return newRequest
    }

    private fun isDebugChange(): Boolean {
        return ENV.DEBUG_CHANGE_IP_ENABLE && !TextUtils.isEmpty(ENV.DEBUG_CHANGE_IP_VALUE)
    }

    private fun replaceHost(newRequest: Request, host: String): Request {
        val oldHttpUrl = newRequest.url.toString()
        // Each occurrence is replaced as plain text. If the URL does not contain SERVER_URL_CLOUD,
        // it stays unchanged.
        val newUrl = oldHttpUrl.replace(ApiService.SERVER_URL_CLOUD, host)

        return newRequest
            .newBuilder()
            .url(newUrl)
            .build()
    }
}
