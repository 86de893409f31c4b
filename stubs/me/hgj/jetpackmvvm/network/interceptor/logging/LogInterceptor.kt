// Stand-in for JetpackMvvm's LogInterceptor (me.hgj.jetpackmvvm): logs each call and lets subclasses rewrite the request first through changeBaseURl.
package me.hgj.jetpackmvvm.network.interceptor.logging

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

open class LogInterceptor : Interceptor {

    /** Hook applied to every request before it is sent; returning null keeps the original. */
    open fun changeBaseURl(request: Request?): Request? = request

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = changeBaseURl(chain.request()) ?: chain.request()
        val start = System.nanoTime()
        Log.d(TAG, "--> ${request.method} ${request.url}")
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Log.d(TAG, "<-- HTTP FAILED: $e")
            throw e
        }
        Log.d(TAG, "<-- ${response.code} ${response.request.url} (${(System.nanoTime() - start) / 1_000_000}ms)")
        return response
    }

    companion object {
        private const val TAG = "LogInterceptor"
    }
}
