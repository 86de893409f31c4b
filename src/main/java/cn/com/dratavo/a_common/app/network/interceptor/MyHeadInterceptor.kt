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
        val newRequestBuidler: Request.Builder = request.newBuilder()

        //版本号
        newRequestBuidler.addHeader("versionCode", ENV.HEADER_VERSION_CODE.toString()).build()
        //设备
        newRequestBuidler.addHeader("device", "Android").build()
        // Every request gets versionCode, device and moduleId; token and schoolKey are added only
        // when a cached user exists.
        newRequestBuidler.addHeader("moduleId", "28").build()

        CacheUtil.getUser()?.run {
            newRequestBuidler.addHeader("token", jsessionid.toStringNotNull()).build()
            newRequestBuidler.addHeader("schoolKey", schoolKey.toStringNotNull()).build()
            //添加公共信息 学校名称、年级、学号等
            val isLogRequest: String = request.header("log_action").orEmpty()
            // The identity headers (uid, studyNo and URL-encoded names) go only on requests
            // carrying a log_action header; encoding keeps non-ASCII names valid as header values.
            if (!TextUtils.isEmpty(isLogRequest)) {
                CacheUtil.getUser()?.run {
                    newRequestBuidler.addHeader("uid", userId.toStringNotNull()).build()
                    newRequestBuidler.addHeader("studyNo", studentNo.toStringNotNull()).build()
                    newRequestBuidler.addHeader("uname", userName.encoderUrl()).build()
                    newRequestBuidler.addHeader("schoolName", schoolName.encoderUrl()).build()
                    newRequestBuidler.addHeader("gradeName", gradeName.encoderUrl()).build()
                }
            }
        }
        val response = chain.proceed(newRequestBuidler.build())
        return response
    }

}
