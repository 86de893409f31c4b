/*
 * Wraps two network calls for logging in with a code sent to a phone number, and turns each
 * outcome into an UpdateUiState posted on its own LiveData. getIdentifyCode feeds identifyCodeData
 * and loginForIndentifyCode feeds loginData. The two calls share no state, so nothing in this
 * class forces an order between them. In each call, the second lambda builds the success state
 * from the result, and the third builds the failure state from the error's errorMsg.
 */
package cn.com.dratavo.b_module_login.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.model.bean.UserInfo
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VMLoginIdentifyCode: BaseViewModel() {
    /**
     * 获取验证码
     */
    var identifyCodeData = MutableLiveData<UpdateUiState<String>>()

    fun getIdentifyCode(mobile:String){
        request(
            { HttpRequestManger.apiService.getIdentifyCode(mobile) },
            {
                //请求成功
                val state: UpdateUiState<String> = UpdateUiState<String>(
                    true,
                    it,
                    errorMsg = ""
                )
                // postValue hands the state to the main thread, so it works from whatever thread
                // the callback runs on; if two states are posted before dispatch, observers see
                // only the last.
                identifyCodeData.postValue(state)
            },
            {
                // On failure the data is an empty string rather than null, since the type argument
                // is non-null String.
                val state: UpdateUiState<String> =
                    UpdateUiState<String>(
                        false,
                        "",
                        errorMsg = it.errorMsg
                    )
                identifyCodeData.postValue(state)
            },
            true
        )
    }

    /**
     * 手机号验证码登录
     */
    var loginData = MutableLiveData<UpdateUiState<UserInfo>>()

    fun loginForIndentifyCode(mobile:String,code:String){
        request(
            { HttpRequestManger.apiService.loginForIdentifyCode(mobile,code) },
            {
                //请求成功
                val state: UpdateUiState<UserInfo> = UpdateUiState<UserInfo>(
                    true,
                    it,
                    errorMsg = ""
                )
                loginData.postValue(state)
            },
            {
                // Here the failure data is null, unlike the empty string above, so observers must
                // check the success flag before reading the user.
                val state: UpdateUiState<UserInfo> =
                    UpdateUiState(
                        false,
                        null,
                        errorMsg = it.errorMsg
                    )
                loginData.postValue(state)
            },
            true
        )
    }
}
