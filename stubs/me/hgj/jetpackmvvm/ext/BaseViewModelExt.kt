// Stand-in for JetpackMvvm's BaseViewModelExt (me.hgj.jetpackmvvm): request{} runs a suspend API call in the view model's scope and unwraps its BaseResponse.
package me.hgj.jetpackmvvm.ext

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParseException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.network.BaseResponse
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Runs [block]; a successful response (isSucces) gives its data to [success], anything else
 * (a failed response or a thrown exception) becomes an [AppException] for [error].
 * With [isShowDialog] the loading dialog is shown for the call.
 */
fun <T> BaseViewModel.request(
    block: suspend () -> BaseResponse<T>,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {},
    isShowDialog: Boolean = false,
    loadingMessage: String = "请求网络中..."
): Job {
    return viewModelScope.launch {
        runCatching {
            if (isShowDialog) loadingChange.showDialog.postValue(loadingMessage)
            block()
        }.onSuccess { response ->
            loadingChange.dismissDialog.postValue(false)
            runCatching {
                if (response.isSucces()) {
                    success(response.getResponseData())
                } else {
                    throw AppException(response.getResponseCode(), response.getResponseMsg(), response.getResponseMsg())
                }
            }.onFailure { e ->
                error(handleException(e))
            }
        }.onFailure {
            loadingChange.dismissDialog.postValue(false)
            error(handleException(it))
        }
    }
}

private fun handleException(e: Throwable?): AppException = when (e) {
    is AppException -> e
    is HttpException -> AppException(1002, "网络连接错误，请稍后重试", e.message, e)
    is JsonParseException, is JSONException, is android.net.ParseException ->
        AppException(1001, "解析错误，请稍后再试", e.message, e)
    is ConnectException -> AppException(1002, "网络连接错误，请稍后重试", e.message, e)
    is SSLException -> AppException(1004, "证书出错，请稍后再试", e.message, e)
    is SocketTimeoutException, is UnknownHostException -> AppException(1006, "网络连接超时，请稍后重试", e.message, e)
    else -> AppException(1000, "请求失败，请稍后再试", e?.message, e)
}
