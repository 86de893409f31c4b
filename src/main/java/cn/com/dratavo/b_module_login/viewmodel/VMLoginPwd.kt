/*
 * Performs password login and posts the outcome as an UpdateUiState to loginData. The class is
 * open so that subclasses can add behaviour.
 */
package cn.com.dratavo.b_module_login.viewmodel

import androidx.lifecycle.MutableLiveData

import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.model.bean.UserInfo
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

open class VMLoginPwd : BaseViewModel() {
    //登录
    var loginData: MutableLiveData<UpdateUiState<UserInfo>> = MutableLiveData()

    fun loginForPwd(mobile: String, code: String) {
        request({
            HttpRequestManger.apiService.loginForPwd(mobile, code)
        }, {
            val uiState = UpdateUiState(
                isSuccess = true, data = it, errorMsg = ""
            )
            loginData.postValue(uiState)
        }, {
            // Failure posts null data, so observers must check isSuccess before reading the
            // UserInfo.
            val uiState = UpdateUiState<UserInfo>(
                isSuccess = false, data = null, errorMsg = it.errorMsg
            )
            // Unlike the forgot-password requests, this call passes true for request's trailing
            // flag.
            loginData.postValue(uiState)
        }, true)
    }
}
