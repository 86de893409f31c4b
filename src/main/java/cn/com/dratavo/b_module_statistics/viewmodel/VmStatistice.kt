/*
 * Loads two lists for the statistics screens, subjects and homework notebooks, each through the
 * shared api service with the given filters. Every call posts a ListDataUiState to its own
 * LiveData, marked successful with the server's list or failed with the error message, so
 * observers branch on isSuccess. Parameters default to empty strings, so callers may omit them,
 * and the two requests can run side by side without sharing state.
 */
package cn.com.dratavo.b_module_statistics.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.data.model.bean.HomeworkNoteListBean
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VmStatistice : BaseViewModel() {
    /**
     * Written by getSubjectList on both success and failure; postValue lets the request callbacks
     * publish from any thread.
     */
    var subjectListData = MutableLiveData<ListDataUiState<SubjectListBean>>()
    /**
     * Written only by getHomeworkBookList, so observers of subjects and notebooks never see each
     * other's results.
     */
    var homeworkNoteListData = MutableLiveData<ListDataUiState<HomeworkNoteListBean>>()

    /**
     * 统计科目列表
     */
    fun getSubjectList(beginYear: String = "") {
        request({
            HttpRequestManger.apiService.selectHomeworkSucjectList(beginYear)
        }, success = {
            val listDataUiState = ListDataUiState<SubjectListBean>(
                isSuccess = true,
                errMessage = "",
                result = it,
            )
            subjectListData.postValue(listDataUiState)
        }, error = {
            val listDataUiState = ListDataUiState<SubjectListBean>(
                isSuccess = false,
                errMessage = it.errorMsg,
            )
            subjectListData.postValue(listDataUiState)
        })
    }


    /**
     * 获取笔记本列表
     */
    fun getHomeworkBookList(lessonId: String = "", beginYear: String = "") {
        // Unlike getSubjectList, this passes a lesson id as well as the year, in that order, to
        // the api call.
        request({
            HttpRequestManger.apiService.selectHomeworkNoteList(lessonId, beginYear)
        }, success = {
            val listDataUiState = ListDataUiState<HomeworkNoteListBean>(
                isSuccess = true,
                errMessage = "",
                result = it,
            )
            homeworkNoteListData.postValue(listDataUiState)
        }, error = {
            val listDataUiState = ListDataUiState<HomeworkNoteListBean>(
                isSuccess = false,
                errMessage = it.errorMsg,
            )
            homeworkNoteListData.postValue(listDataUiState)
        })
    }
}
