/*
 * Fetches the homework wall for one homework identified by a PreOrNextHomework and publishes the
 * outcome through homeWorkWallData as an UpdateUiState. Every call posts exactly one value:
 * success with the bean, or failure with the error message.
 */
package cn.com.dratavo.b_module_home.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.event.PenConnectViewModel
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.model.bean.HomeWorkWallBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PreOrNextHomework
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.ext.request

class VmHomeworkWall:PenConnectViewModel() {
    //作业列表数据
    var homeWorkWallData: MutableLiveData<UpdateUiState<HomeWorkWallBean>> = MutableLiveData()

    fun homeworkWallList(preOrNextHomework: PreOrNextHomework) {
        // A null testId, classId or courseId is sent as an empty string instead of stopping the
        // call.
        request({ HttpRequestManger.apiService.homeworkWallList(preOrNextHomework.testId.orEmpty(),preOrNextHomework.classId.orEmpty(),preOrNextHomework.courseId.orEmpty()) }, {
            //请求成功
            homeWorkWallData.postValue(UpdateUiState(isSuccess = true, result = it))
        }, {
            //请求失败
            homeWorkWallData.postValue(UpdateUiState(isSuccess = false, errorMsg = it.errorMsg))
        })
    }


}
