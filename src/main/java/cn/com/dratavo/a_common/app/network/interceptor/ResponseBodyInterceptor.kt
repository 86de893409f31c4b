/*
 * Inspects each response body and rewrites its JSON. The body is fully buffered, unzipped if
 * gzip-encoded, and decoded with the declared charset. For URLs matched by isSupportService whose
 * JSON has a code field, the body is remapped into status/message/result form. For other JSON
 * whose status is not 0 and that has msg, result is removed, and status 2 also posts
 * common_token_out on LiveBus. Any exception while reading replaces the body with a fixed status 1
 * failure message.
 */
package cn.com.dratavo.a_common.app.network.interceptor

import android.text.TextUtils

import cn.com.dratavo.a_common.app.event.LiveBus

import com.dratavo.socketmodule.util.SocketLogUtils

import java.nio.charset.StandardCharsets

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer
import okio.GzipSource

import org.json.JSONObject

class ResponseBodyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val apiPath = request.url.toString()
        var response = chain.proceed(request)
        try {
            val responseBody = response.body ?: return response
            val contentLength = responseBody.contentLength()
            val source = responseBody.source()
            // Buffering the whole body without consuming it keeps the original body readable when
            // the response is passed on unchanged.
            source.request(Long.MAX_VALUE)
            var buffer = source.buffer
            var bufferCopy: Buffer? = null

            // 尝试解压
            if ("gzip".equals(response.header("Content-Encoding"), ignoreCase = true)) {
                // Unzipping a clone leaves the original buffer, and so the original body, intact.
                GzipSource(buffer.clone()).use {
                    bufferCopy = Buffer().apply {
                        writeAll(it)
                    }
                }
            }
            if (bufferCopy != null) {
                buffer = bufferCopy as Buffer
            }
            // 获取字符集
            val charset = responseBody.contentType()?.run {
                charset(StandardCharsets.UTF_8)
            } ?: StandardCharsets.UTF_8

            // Only a declared length of 0 skips parsing. An unknown length (-1) still gets read.
            if (contentLength != 0L) {
                val body = buffer.clone().readString(charset)
                response = intercept(response, apiPath, body)
            }
            return response

        } catch (e: Exception) {
            val newResult = "{\"status\":1,\"msg\":\"请求失败\"}"
            val jsonObject = JSONObject(newResult)
            SocketLogUtils.log("【Exception】ResponseBodyInterceptor.intercept()")
            // The original status line and headers are kept; only the body is swapped.
            return response.newBuilder()
                .body(ResponseBody.create(response.body?.contentType(), jsonObject.toString()))
                .build()

        }


    }

    private fun intercept(response: Response, apiPath: String, body: String): Response {
        var newResponse = response

        var jsonObject: JSONObject? = null

        try {
            // A body that is not a JSON object leaves jsonObject null, and the response is
            // returned unchanged.
            jsonObject = JSONObject(body)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (jsonObject != null) {
            if (jsonObject.has("code") && !TextUtils.isEmpty(apiPath) && isSupportService(apiPath)) {
                try {
                    val oldCode = jsonObject.optInt("code")
                    // For example, code 1 becomes status 0 and code 5 stays status 5. The original
                    // code, msg and data fields remain in the body.
                    val newCode = if (oldCode == 1) {
                        0
                    } else {
                        oldCode
                    }
                    jsonObject.put("status", newCode)
                    jsonObject.put("message", jsonObject.optString("msg"))
                    // If data is absent, opt returns null, and put with null removes result
                    // instead of storing it.
                    jsonObject.put("result", jsonObject.opt("data"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return response.newBuilder()
                    .body(ResponseBody.create(response.body?.contentType(), jsonObject.toString()))
                    .build()

            } else {
                // A missing status reads as -1, so it is treated like a failure. Only status 0
                // passes through untouched.
                if (jsonObject.optInt("status", -1) != 0) {
                    //如果接口返回status不等于0,Data就设置为null，防止后台修改返回类型和这边不统一造成数据解析问题
                    if (jsonObject.has("msg")) {
                        when (jsonObject.optInt("status", -1)) {
                            2 -> {
                                // After the event is posted, result is still removed below.
                                LiveBus.get().postEvent("common_token_out", true)
                            }
                        }
                        // Putting null removes the result key entirely.
                        jsonObject.put("result", null)
                        newResponse = response.newBuilder()
                            .body(
                                ResponseBody.create(
                                    response.body?.contentType(),
                                    jsonObject.toString()
                                )
                            )
                            .build()
                    }
                }
            }
        }

        return newResponse
    }

    /**
     * Each check is a plain substring test on the full URL, so a match in the query string also
     * counts.
     */
    private fun isSupportService(path: String): Boolean {
        return path.contains("label/list") ||
                path.contains("action_log/add") ||
                path.contains("feedback/addlog") ||
                path.contains("wxkf_config/get")
    }
}
