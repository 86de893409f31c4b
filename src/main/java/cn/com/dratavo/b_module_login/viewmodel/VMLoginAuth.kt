/*
 * ViewModel that runs a third-party school sign-in in steps: it loads a blocked-URL list, asks the
 * chosen school's server for an authorization address, and then trades a returned ticket for
 * tokens to log in. getAvaAuthUrl must run before either ticket check, because it stores the
 * school host and key those later calls reuse. Each ticket check chains into a private login call.
 * Every failure in that chain ends up in loginData.
 */
package cn.com.dratavo.b_module_login.viewmodel

import androidx.lifecycle.MutableLiveData

import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.model.bean.AvaAuthReqBean
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger

import me.hgj.jetpackmvvm.ext.request

/**
 * ava/qxl 鉴权接口
 */
class VMLoginAuth : VMLoginPwd() {

    /**
     * On request failure this is posted as null, so observers must handle a null list as well as a
     * real one.
     */
    var blackUrlListLiveData = MutableLiveData<ArrayList<String>>()

    /**
     * Carries either success with the authorization address or failure with the error message.
     */
    var avaAuthUrlLiveData = MutableLiveData<UpdateUiState<String>>()

    /**
     * 当前类型的学校服务地址
     */
    private var avaSchoolHostUrl = ""

    /**
     * ava 登录需要当前学校的appKey
     */
    private var avaSchoolKey = ""

    fun getBlackList() {
        request(
            { HttpRequestManger.apiService.getBlackUrlList() },
            {
                blackUrlListLiveData.postValue(it)
            }, {
                blackUrlListLiveData.postValue(null)
            }
        )
    }

    /**
     * 获取ava授权地址
     */
    fun getAvaAuthUrl(schoolBean: SchoolListBean, isQxl: Boolean) {
        // Kept in fields because the ticket checks and loginForAva reuse them; if a check runs
        // before this method, it builds on the initial values.
        avaSchoolHostUrl = schoolBean.serverUrl
        avaSchoolKey = schoolBean.schoolKey
        // isQxl only picks which authorize path is appended to the school's serverUrl; the school
        // key is sent either way.
        val path = if (isQxl) {
            "/OAuth2/qxl/app/authorize.do"
        } else {
            "/OAuth2/ava/app/authorize.do"
        }
        request(
            { HttpRequestManger.apiService.getAvaAuth(avaSchoolHostUrl + path, schoolBean.schoolKey) },
            {
                avaAuthUrlLiveData.postValue(UpdateUiState(true, it))
            }, {
                avaAuthUrlLiveData.postValue(UpdateUiState(false, errorMsg = it.errorMsg))
            }
        )

    }

    /**
     * 根据ava授权地址拿到的ticket请求后台，拿到tokenID。
     */
    fun checkAvaTicket(avaAuthBean: AvaAuthReqBean) {
        request(
            {
                // Only the ava check sends fromUrl; the qxl check sends just the ticket and appId.
                HttpRequestManger.apiService.checkAvaTicket(avaSchoolHostUrl + "/OAuth2/ava/validateTicket.do", avaAuthBean.ticket, avaAuthBean.appId, avaAuthBean.fromUrl)
            }, {
                //获取到tokenID 之后根据ava 的登录接口，进行真正的登录。
                loginForAva(it.thirdProjectCode, it.thirdToken, it.qlAppKey, avaSchoolKey)
            }, {
                // A failed ticket check reports through loginData, the same channel as the final
                // login, so the screen watches a single outcome.
                loginData.postValue(UpdateUiState(false, errorMsg = it.errorMsg))
            }
        )
    }

    /**
     * 转换成功后登录
     */
    private fun loginForAva(thirdProjectCode: String, thirdToken: String, qlAppKey: String, schoolKey: String) {
        request(
            {
                HttpRequestManger.apiService.loginForAvaToken(thirdProjectCode, thirdToken, qlAppKey, schoolKey)
            }, {
                loginData.postValue(UpdateUiState(true, it))
            }, {
                loginData.postValue(UpdateUiState(false, errorMsg = it.errorMsg))
            }
        )
    }

    fun checkQxlTicket(avaAuthBean: AvaAuthReqBean) {
        request(
            {
                HttpRequestManger.apiService.checkQxlTicket(avaSchoolHostUrl + "/OAuth2/qxl/validateTicket.do", avaAuthBean.ticket, avaAuthBean.appId)
            }, {
                // The qxl login needs the returned thirdSchoolId instead of the app and school
                // keys used by the ava login.
                loginForQxl(it.thirdProjectCode, it.thirdToken, it.thirdSchoolId)
            }, {
                loginData.postValue(UpdateUiState(false, errorMsg = it.errorMsg))
            }
        )
    }

    private fun loginForQxl(thirdProjectCode: String, thirdToken: String, thirdSchoolId: String) {
        request(
            {
                HttpRequestManger.apiService.loginForQxlToken(thirdProjectCode, thirdToken, thirdSchoolId)
            }, {
                loginData.postValue(UpdateUiState(true, it))
            }, {
                loginData.postValue(UpdateUiState(false, errorMsg = it.errorMsg))
            }
        )
    }
}
