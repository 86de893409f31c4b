/*
 * Rewrites outgoing requests before they are logged. Any request with headers gets an isAppLogon
 * query parameter. If the cached user also has a hostUrl and the request has no smart header, the
 * cloud server prefix in its URL is swapped for that host.
 */
package cn.com.dratavo.a_common.app.network.interceptor

import android.util.Log
import cn.com.dratavo.a_common.app.network.ApiService
import cn.com.dratavo.a_common.app.util.CacheUtil
import me.hgj.jetpackmvvm.network.interceptor.logging.LogInterceptor
import okhttp3.Request

class MyLogInterceptpr : LogInterceptor() {

    override fun changeBaseURl(request: Request?): Request? {
        if(request==null) return null
        var myRequest = request

        // Requests without any headers are returned untouched.
        if (myRequest.headers.size != 0) {
            myRequest = myRequest.newBuilder()
                .method(myRequest.method, myRequest.body)
                .url(
                    myRequest.url.newBuilder()
                        .addQueryParameter("isAppLogon", "true")
                        .build()
                ).build()


            val user = CacheUtil.getUser()
            // Without a cached user, only the query parameter is added.
            user ?: return myRequest
            if (myRequest.header("smart").isNullOrEmpty() && !user.hostUrl.isNullOrEmpty()
            ) {
                //请求header不包含 smart，且本地存储了hostUrl时，把云服务地址替换为hostUrl

                val oldURl = myRequest.url.toString()
                Log.d("HttpLog", "老url---$oldURl")

                // This is a plain string replace that appends a slash to hostUrl, so the path
                // after the prefix is kept.
                val newURl = oldURl.replace(
                    ApiService.SERVER_URL_CLOUD,
                    user.hostUrl + "/"
                )
                Log.d("HttpLog", "改变了url---$newURl")

                myRequest =
                    myRequest.newBuilder()
                        .url(newURl)
                        .build()


            }

        }
        return myRequest
    }


}
