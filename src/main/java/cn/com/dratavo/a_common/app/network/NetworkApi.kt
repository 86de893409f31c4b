package cn.com.dratavo.a_common.app.network

import cn.com.dratavo.a_common.app.network.interceptor.HttpLoggingInterceptor2
import cn.com.dratavo.a_common.app.network.interceptor.MyChangeUrlInterceptpr
import cn.com.dratavo.a_common.app.network.interceptor.MyHeadInterceptor
import cn.com.dratavo.a_common.app.network.interceptor.ResponseBodyInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services on one shared OkHttp client. Interceptor order: the common headers
 * first (the host switch only touches requests that carry headers), then the host switch, then the
 * response normalisation, and the logger last so it sees the final request and the raw answer.
 */
class NetworkApi private constructor() {

    companion object {
        val instance: NetworkApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            NetworkApi()
        }
    }

    private val okHttpClient: OkHttpClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        OkHttpClient.Builder()
            .addInterceptor(MyHeadInterceptor())
            .addInterceptor(MyChangeUrlInterceptpr())
            .addInterceptor(ResponseBodyInterceptor())
            .addInterceptor(HttpLoggingInterceptor2(HttpLoggingInterceptor2.Level.ALL))
            .build()
    }

    fun <T> getApi(serviceClass: Class<T>, baseUrl: String): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(serviceClass)
    }
}
