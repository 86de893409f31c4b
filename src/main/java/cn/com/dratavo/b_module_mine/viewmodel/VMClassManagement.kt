/*
 * Loads the classes for an enrolment year. For each class it parses the signature trajectory into
 * a point list and shifts it by that class's offsets. The result is posted as a ListDataUiState
 * for the UI to observe.
 */
package cn.com.dratavo.b_module_mine.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.app.util.ParsePointUtils
import cn.com.dratavo.a_common.data.model.bean.ClassInfo
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VMClassManagement:BaseViewModel() {
    //项目开头V开头都是
    var classInfoData:MutableLiveData<ListDataUiState<ClassInfo>> = MutableLiveData()
    var bindHomeworkData:MutableLiveData<UpdateUiState<String>> = MutableLiveData()

    /**
     * 班级信息  按入学年份查询
     */
    fun selectListByClass(beginYear:String){
        request({
            HttpRequestManger.apiService.selectListByClass(beginYear)
        }, {
            // The state wraps the same list object `it`. The point-list edits below therefore
            // happen before postValue and appear in the posted state.
            val listDataUiState = ListDataUiState<ClassInfo>(isSuccess = true, errMessage = "", result = it)
            //重新解析签名对应的点信息，转换为pointlist
            it.forEach { classInfo ->
                val trajectoryString = classInfo.signatureTrajectory
                // When parsing returns null, that class keeps whatever pointList it already had.
                val pointList = ParsePointUtils.parseTrajectory(trajectoryString)
                val xOffset=classInfo.xOffset
                val yOffset=classInfo.yOffset
                if (pointList != null) {
                    // Points are mutated in place. For example, x 120 with xOffset 20 becomes 100,
                    // measured from the offset origin.
                    pointList.forEach { pointInfo ->
                        pointInfo.x-=xOffset
                        pointInfo.y-=yOffset
                    }
                    classInfo.pointList=pointList
                }
            }
            classInfoData.postValue(listDataUiState)
        }, {
            //请求失败
            val errorState = ListDataUiState<ClassInfo>(isSuccess = false, errMessage = it.errorMsg)
            classInfoData.postValue(errorState)
        })
    }
}
