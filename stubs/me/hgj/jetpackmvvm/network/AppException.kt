// Stand-in for JetpackMvvm's AppException (me.hgj.jetpackmvvm): the error handed to request{} error callbacks.
package me.hgj.jetpackmvvm.network

class AppException(
    var errCode: Int,
    error: String?,
    var errorLog: String? = "",
    var throwable: Throwable? = null
) : Exception(error) {

    var errorMsg: String = error ?: "请求失败，请稍后再试"

    init {
        if (errorLog.isNullOrEmpty()) errorLog = errorMsg
    }
}
