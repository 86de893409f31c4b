/*
 * Holds the state for checking for app updates, downloading the APK and closing a student account.
 * Each network method passes an apiService call to `request` with a success lambda and a failure
 * lambda. Results are posted into LiveData fields that the UI observes. `postValue` lets the
 * callbacks publish from any thread.
 */
package cn.com.dratavo.b_module_mine.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.app.util.AppUpdateService
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.data.model.bean.DownApkBean
import cn.com.dratavo.a_common.data.model.bean.UpdateInfo
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.b_module_mine.R
import com.blankj.utilcode.util.AppUtils
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VMCheckUpdate : BaseViewModel() {
    //项目开头V开头都是
    //检查更新
    var checkUpdateData: MutableLiveData<UpdateUiState<UpdateInfo>> = MutableLiveData()
    var downloadApkData: MutableLiveData<UpdateUiState<DownApkBean>> = MutableLiveData()
    var closeAccountResult:MutableLiveData<Boolean> = MutableLiveData()
    /**
     * 检查更新
     */
    fun checkUpdate(isManual: Boolean) {
        // The installed version code is sent as a string. It is sent together with the fixed "1"
        // and the project code from ENV.
        val localVersion = AppUtils.getAppVersionCode().toString()
        val projectCode = ENV.PROJECT_CODE
        request({
            HttpRequestManger.apiService.updateVersion(localVersion, "1", projectCode)
        }, {
            // The manual flag is copied onto the result, so the observer can tell a user-triggered
            // check from an automatic one.
            it.isManual = isManual
            checkUpdateData.postValue(UpdateUiState(isSuccess = true, data = it, errorMsg = ""))
        }, {
            // Automatic checks fail silently. On failure nothing is posted to checkUpdateData, so
            // observers only ever see success states.
            if (isManual) {
                ToastUtil.showShort(R.string.tip_check_update_fail)
            }
        })
    }

    fun closeAccount(studentId:String){
        request({
            HttpRequestManger.apiService.deleteStudent(studentId)
        },{
            ToastUtil.show("注销成功")
            // closeAccountResult is only ever posted true. A failure just shows a toast and leaves
            // the LiveData unchanged.
            closeAccountResult.postValue(true)
        },{
            ToastUtil.show("注销失败")
        },true)
    }

    /**
     * 更新
     */
    fun updateApk(activity: Activity, apkUrl: String) {
        // Hands the URL straight to AppUpdateService and makes no request from this ViewModel.
        AppUpdateService.start(activity, apkUrl, null)
    }

    fun toDownloadApp(downloadUrl:String,versionName:String){
        request({
            HttpRequestManger.apiService.toDownloadApp(downloadUrl, versionName)
        },{
            val uiStateResult=UpdateUiState(isSuccess = true, data = it, errorMsg = "")
            downloadApkData.postValue(uiStateResult)
        },{
            // The failure state carries null data and the server error message, so observers must
            // check isSuccess before reading data.
            val uiStateResult=UpdateUiState<DownApkBean>(isSuccess = false, data = null, errorMsg = it.errorMsg)
            downloadApkData.postValue(uiStateResult)
        })
    }

}
