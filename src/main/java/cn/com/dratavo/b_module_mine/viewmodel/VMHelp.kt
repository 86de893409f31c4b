package cn.com.dratavo.b_module_mine.viewmodel

import androidx.lifecycle.MutableLiveData

import cn.com.dratavo.a_common.app.event.PenConnectViewModel
import cn.com.dratavo.a_common.data.model.bean.FeedbackHomeworkBean
import cn.com.dratavo.a_common.data.model.bean.FeedbackTagBean
import cn.com.dratavo.a_common.data.model.bean.FeedbackWxKfBean
import cn.com.dratavo.a_common.data.model.bean.HelpInfo
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import me.hgj.jetpackmvvm.ext.request

/**
 * Each list LiveData carries both success and failure in one ListDataUiState, so a single observer
 * handles both outcomes.
 */
class VMHelp : PenConnectViewModel() {

    var wxKeFuLiveData: MutableLiveData<FeedbackWxKfBean?> = MutableLiveData()

    var helpListData: MutableLiveData<ListDataUiState<HelpInfo>> = MutableLiveData()

    var homeWorkListData: MutableLiveData<ListDataUiState<FeedbackHomeworkBean>> = MutableLiveData()

    var subjectListResultLiveData: MutableLiveData<ListDataUiState<SubjectListBean>> =
        MutableLiveData()

    var tagListLiveData : MutableLiveData<ListDataUiState<FeedbackTagBean>> = MutableLiveData()

    fun getWxKeFuConfig(appId: String) {
        // The trailing true is the request helper's extra flag. This is the only call here that
        // passes it; the others use the default.
        request(
            { HttpRequestManger.apiService.helpWxKfConfig(appId) }, {
                wxKeFuLiveData.postValue(it)
            },
            {
                // On failure the observer gets null rather than an error state, so it must treat
                // null as "no customer service config".
                wxKeFuLiveData.postValue(null)
            }, true
        )
    }

    fun getTagList() {
        request({
            HttpRequestManger.apiService.helpFeedbackTagList()
        },{
            tagListLiveData.postValue(ListDataUiState(true, listData = it))
        },{
            // The failure path sets only isSuccess and errMessage, so observers should check
            // isSuccess before reading listData.
            tagListLiveData.postValue(ListDataUiState(isSuccess = false, errMessage = it.errorMsg))
        })
    }

    fun getSubjectList() {
        request({
            HttpRequestManger.apiService.helpLessonList()
        }, {
            subjectListResultLiveData.postValue(ListDataUiState(true, listData = it))
        }, {
            subjectListResultLiveData.postValue(ListDataUiState(isSuccess = false, errMessage = it.errorMsg))
        })
    }

    fun homeworkList(lessonId: String?) {
        request({
            // A null lessonId is sent as an empty string, so the request is always made, never
            // skipped.
            HttpRequestManger.apiService.helpFeedbackHomeworkList(lessonId ?: "")
        }, {
            homeWorkListData.postValue(ListDataUiState(true, listData = it))
        }, {
            homeWorkListData.postValue(ListDataUiState(isSuccess = false, errMessage = it.errorMsg))
        })
    }

    fun reqHelpList() {
        request(
            { HttpRequestManger.apiService.helpList() },
            {
                helpListData.postValue(
                    ListDataUiState(
                        isSuccess = true,
                        errMessage = "",
                        listData = it
                    )
                )
            },
            {
                helpListData.postValue(
                    ListDataUiState(
                        isSuccess = false,
                        errMessage = it.errorMsg
                    )
                )
            }
        )
    }

    fun addFailLog(){
        // MainScope is not tied to this ViewModel, so saveFailLog keeps running after the
        // ViewModel is cleared and is not cancelled with viewModelScope.
        MainScope().launch {
            saveFailLog()
        }
    }
}
