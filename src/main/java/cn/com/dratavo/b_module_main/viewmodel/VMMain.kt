/*
 * Performs a username and password login and publishes the outcome on loginData. Success carries
 * the UserInfo, and failure carries a null user with the error message.
 */
package cn.com.dratavo.b_module_main.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.model.bean.UserInfo
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VMMain: BaseViewModel() {
    /**
     * Each call posts a new state object, and an observer that attaches later still receives the
     * last one posted, including an earlier failure.
     */
    var loginData = MutableLiveData<UpdateUiState<UserInfo>>()

    fun loginForPwd(j_username: String, j_password: String){
        // Unlike the code-based calls, this passes no fourth argument, so request uses its default
        // value for it.
        request(
            { HttpRequestManger.apiService.loginForPwd2(j_username, j_password) },
            {
                //请求成功
                val state: UpdateUiState<UserInfo> = UpdateUiState(
                    true,
                    it,
                    errorMsg = ""
                )
                loginData.postValue(state)
            },
            {
                val state: UpdateUiState<UserInfo> =
                    UpdateUiState(
                        false,
                        null,
                        errorMsg = it.errorMsg
                    )
                loginData.postValue(state)
            }
        )
    }
}
