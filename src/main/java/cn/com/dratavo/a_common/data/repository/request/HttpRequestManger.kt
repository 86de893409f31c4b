/*
 * Lazily creates process-wide singletons: one HttpRequestManger and one ApiService from
 * NetworkApi, bound to ApiService.SERVER_URL_CLOUD.
 */
package cn.com.dratavo.a_common.data.repository.request

import cn.com.dratavo.a_common.app.network.ApiService
import cn.com.dratavo.a_common.app.network.NetworkApi

class HttpRequestManger {


    companion object{

        val instance: HttpRequestManger by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED){
            HttpRequestManger()
        }

        /**
         * Built under a lock on first read, so every caller shares one service.
         */
        val apiService by  lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED){
            NetworkApi.instance.getApi(ApiService::class.java,ApiService.SERVER_URL_CLOUD)
        }

    }

}
