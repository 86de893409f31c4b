/*
 * Runs a paged homework search. homeworkList sends the query through request, takes the result out
 * of its UI state and posts that page to homeWorkListData for the UI to observe.
 */
package cn.com.dratavo.b_module_home.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.PageListData
import cn.com.dratavo.a_common.app.network.stateCallback.PageListDataUiState
import cn.com.dratavo.a_common.data.model.bean.HomeWorkListBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VM_search_homework : BaseViewModel() {

    //作业搜索列表
    var homeWorkListData = MutableLiveData<PageListData<HomeWorkListBean>>()

    fun homeworkList(
        keyword: String,
        lessonId: String?,
        noteId: String?,
        beginYear: String,
        pageSize: Int,
        pageIndex: Int
    ) {
        request(
            { HttpRequestManger.apiService.homeworkList(keyword, lessonId.orEmpty(), noteId.orEmpty(), beginYear, pageIndex, pageSize) },
            {
                homeWorkListData.postValue(
                    PageListDataUiState(
                        isSuccess = true,
                        errMessage = "",
                        result = it
                    ).result
                )
            },
            {
                // The failure state gets no result, so observers receive its default result and
                // never see errMessage.
                homeWorkListData.postValue(
                    PageListDataUiState<HomeWorkListBean>(
                        isSuccess = false,
                        errMessage = it.errorMsg
                    ).result
                )
            }
        )
    }
}
