/*
 * Sends three account requests (verification code, password change, mobile change) through the
 * shared request helper, and posts each outcome to that operation's own LiveData for the screen to
 * observe. Every outcome is wrapped in UpdateUiState with a success flag, the returned string and
 * an error message. On success the error message is blank, and on failure the data is blank.
 */
package cn.com.dratavo.b_module_mine.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

/**
 * 功能：修改登录密码和手机号数据源
 */
class VMModifyPswAndPhone : BaseViewModel() {

    /**
     * Each LiveData keeps only the latest outcome. Because postValue is used, a second result
     * posted before the main thread runs can replace the first unseen.
     */
    var identifyCodeData = MutableLiveData<UpdateUiState<String>>()
    var updatePasswordData = MutableLiveData<UpdateUiState<String>>()
    var updateMobileData = MutableLiveData<UpdateUiState<String>>()

    fun getIdentifyCode(mobile: String, type : String) {
        request({ HttpRequestManger.apiService.getIdentifyCode2(mobile, type) },
            {
                identifyCodeData.postValue(UpdateUiState(true, it, errorMsg = ""))
            },
            {
                // On failure the data slot is set to an empty string, and the text comes from the
                // helper's error object, so observers should branch on the flag rather than on the
                // data.
                identifyCodeData.postValue(UpdateUiState(false, "", errorMsg = it.errorMsg))
            })
    }

    fun updatePassword(oldPsw: String, newPsw: String, newPswConfirm: String) {
        request({
            HttpRequestManger.apiService.updatePassword2(oldPsw, newPsw, newPswConfirm)
        },
            {
                updatePasswordData.postValue(UpdateUiState(true, it, errorMsg = ""))
            },
            {
                updatePasswordData.postValue(UpdateUiState(false, "", errorMsg = it.errorMsg))
            })
    }

    fun updateMobile(mobile: String, captcha: String) {
        request({
            HttpRequestManger.apiService.updateMobile(mobile, captcha)
        },
            {
                updateMobileData.postValue(UpdateUiState(true, it, errorMsg = ""))
            },
            {
                updateMobileData.postValue(UpdateUiState(false, "", errorMsg = it.errorMsg))
            })
    }

}
