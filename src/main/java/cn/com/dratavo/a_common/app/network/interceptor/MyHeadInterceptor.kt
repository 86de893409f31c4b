/*
 * Adds shared headers to each outgoing request and passes the rebuilt request down the chain.
 * Every request gets the version code, the device and a module id. When a cached user exists, the
 * request also gets token and schoolKey. Requests that carry a log_action header additionally get
 * the user's id, student number and names, with the names passed through encoderUrl.
 */
package cn.com.dratavo.a_common.app.network.interceptor

import android.text.TextUtils

import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.util.CacheUtil

import me.hgj.jetpackmvvm.ext.util.encoderUrl
import me.hgj.jetpackmvvm.ext.util.toStringNotNull

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class MyHeadInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        // The builder starts as a copy of the request, so existing headers are kept. addHeader
        // appends, so a name that is already present ends up with two values.
        val requestBuilder: Request.Builder = request.newBuilder()

        //版本号
        requestBuilder.addHeader("versionCode", ENV.HEADER_VERSION_CODE.toString()).build()
        //设备
        requestBuilder.addHeader("device", "Android").build()
        requestBuilder.addHeader("moduleId", "28").build()

        // With no cached user, only the three fixed headers are added.
        CacheUtil.getUser()?.run {
            requestBuilder.addHeader("token", jsessionid.toStringNotNull()).build()
            requestBuilder.addHeader("schoolKey", schoolKey.toStringNotNull()).build()
            //添加公共信息 学校名称、年级、学号等
            val isLogRequest: String = request.header("log_action").orEmpty()
            // A log_action header with an empty value counts as absent.
            if (!TextUtils.isEmpty(isLogRequest)) {
                CacheUtil.getUser()?.run {
                    requestBuilder.addHeader("uid", userId.toStringNotNull()).build()
                    requestBuilder.addHeader("studyNo", studentNo.toStringNotNull()).build()
                    requestBuilder.addHeader("uname", userName.encoderUrl()).build()
                    requestBuilder.addHeader("schoolName", schoolName.encoderUrl()).build()
                    requestBuilder.addHeader("gradeName", gradeName.encoderUrl()).build()
                }
            }
        }
        // Only this final build() produces the request that is sent. The headers take effect
        // because they were added to the same builder.
        val response = chain.proceed(requestBuilder.build())
        return response
    }

}
