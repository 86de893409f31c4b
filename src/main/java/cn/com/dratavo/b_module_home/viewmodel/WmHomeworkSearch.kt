/*
 * Runs a homework search in which the caller supplies every filter, including begin year and page
 * size, and posts each page or failure to homeWorkListData. Unlike VmHomeworkList, it extends
 * BaseViewModel and reads nothing from the cached user.
 */
package cn.com.dratavo.b_module_home.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.PageListDataUiState
import cn.com.dratavo.a_common.data.model.bean.HomeWorkListBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class WmHomeworkSearch:BaseViewModel() {
    //作业列表数据
    var homeWorkListData: MutableLiveData<PageListDataUiState<HomeWorkListBean>> = MutableLiveData()

    /**
     * 首页批改卷列表
     * */
    fun homeworkList(
        keyword: String, lessonId: String?, noteId: String?, beginYear: String, pageSize: Int, pageIndex: Int
    ) {
        // The API takes pageIndex before pageSize, the reverse of this method's parameter order; a
        // null lessonId or noteId is sent as an empty string.
        request({ HttpRequestManger.apiService.homeworkList(keyword, lessonId.orEmpty(), noteId.orEmpty(), beginYear, pageIndex, pageSize) }, {
            //请求成功
            val tempData =  PageListDataUiState(
                isSuccess = true,
                errMessage = "",
                result = it
            )
            homeWorkListData.postValue(tempData)
        }, {
            //请求失败
            val tempData =  PageListDataUiState<HomeWorkListBean>(
                isSuccess = false,
                errMessage = it.errorMsg
            )
            // A failed page carries no result, only the error message.
            homeWorkListData.postValue(tempData)
        })
    }

}
