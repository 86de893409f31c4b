/*
 * Fetches one page of the wrong-question notebook for a lesson, filtered by topics and mastery
 * status. The page is posted as a PageListDataUiState for the list screen to observe.
 */
package cn.com.dratavo.b_module_wrongquestion.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.PageListDataUiState
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.WrongNoteListData
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VmWrongNoteList : BaseViewModel() {

    var wrongNoteListData = MutableLiveData<PageListDataUiState<WrongNoteListData>>()

    /**
     * 获取错题本列表
     */
    fun getWrongNoteList(
        topicIds: ArrayList<String>, lessonId: String, pageIndex: Int, masterStatus: Int
    ) {
        val begin = CacheUtil.getUser()?.beginYearNotNull.toString()
        request({
            // Page size is fixed at 20, and the caller supplies pageIndex, so loading more means
            // calling again with the next index.
            HttpRequestManger.apiService.wrongNoteList(
                topicIds, lessonId, "", begin, pageIndex, 20, masterStatus
            )
        }, {
            wrongNoteListData.postValue(
                PageListDataUiState(
                    true, "", result = it
                )
            )
        }, {
            // Errors go to the same LiveData as pages, so observers must check the success flag
            // before reading a result.
            wrongNoteListData.postValue(PageListDataUiState(false, it.errorMsg))
        })
    }
}
