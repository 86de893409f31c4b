// Stand-in for JetpackMvvm's BaseResponse (me.hgj.jetpackmvvm): the response wrapper contract that request{} unwraps; the app's ApiResponse implements it.
package me.hgj.jetpackmvvm.network

abstract class BaseResponse<T> {

    abstract fun isSucces(): Boolean

    abstract fun getResponseData(): T

    abstract fun getResponseCode(): Int

    abstract fun getResponseMsg(): String
}
