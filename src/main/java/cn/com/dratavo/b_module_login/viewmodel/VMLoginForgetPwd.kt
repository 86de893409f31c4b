/*
 * Runs the two forgot-password requests, resetting the password and asking for a verification
 * code. Each request wraps its result or error in an UpdateUiState and posts it to its own
 * LiveData. Observers should check isSuccess before trusting data or errorMsg.
 */
package cn.com.dratavo.b_module_login.viewmodel

import androidx.lifecycle.MutableLiveData

import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VMLoginForgetPwd : BaseViewModel() {
    //更新密码
    var updatePasswordData: MutableLiveData<UpdateUiState<String>> = MutableLiveData()

    //获取验证码
    var identifyCodeData: MutableLiveData<UpdateUiState<String>> = MutableLiveData()

    //更新密码
    fun updatePassword(mobile: String, captcha: String, password: String, schoolKey: String) {
        request({
            // The same password value is sent for both password arguments.
            HttpRequestManger.apiService.updatePassword(mobile, captcha, password, password, schoolKey)
        }, {
            val uiState = UpdateUiState(
                isSuccess = true, data = it, errorMsg = ""
            )
            // postValue lets the success callback run off the main thread. Observers get the value
            // later, on the main thread.
            updatePasswordData.postValue(uiState)
        }, {
            // On failure, data is an empty string rather than null, and errorMsg comes from the
            // error's errorMsg.
            val uiState = UpdateUiState<String>(
                isSuccess = false, data = "", errorMsg = it.errorMsg
            )
            updatePasswordData.postValue(uiState)
        })
    }

    //获取验证码
    fun getIdentifyCode(mobile: String) {
        request({
            // The code type argument is fixed here, and the caller supplies only the mobile
            // number.
            HttpRequestManger.apiService.getIdentifyCode(mobile,"11")
        }, {
            val uiState = UpdateUiState(
                isSuccess = true, data = it, errorMsg = ""
            )
            identifyCodeData.postValue(uiState)
        }, {
            val uiState = UpdateUiState<String>(
                isSuccess = false, data = "", errorMsg = it.errorMsg
            )
            identifyCodeData.postValue(uiState)
        })
    }
}
