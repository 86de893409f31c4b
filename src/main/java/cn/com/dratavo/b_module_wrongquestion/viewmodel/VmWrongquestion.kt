/*
 * Loads subject lists and homework note lists from the API service and publishes each outcome as a
 * ListDataUiState on its own LiveData for the UI to observe. The two loaders are independent and
 * share no state beyond the view model.
 */
package cn.com.dratavo.b_module_wrongquestion.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.data.model.bean.HomeworkNoteListBean
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VmWrongquestion : BaseViewModel() {

    /**
     * Success states carry the response as result with an empty message, while failure states
     * carry only the error message.
     */
    var subjectListData = MutableLiveData<ListDataUiState<SubjectListBean>>()

    var homeworkNoteListData = MutableLiveData<ListDataUiState<HomeworkNoteListBean>>()

    /**
     * beginYear is passed unchanged, and both outcomes use postValue, so the call can finish off
     * the main thread.
     */
    fun getSubjectList(beginYear: String){
        request({
            HttpRequestManger.apiService.selectHomeworkSucjectList(beginYear)
        }, {
            //请求成功
            subjectListData.postValue(ListDataUiState(true, "", result = it))
        }, {
            //请求失败
            subjectListData.postValue(ListDataUiState(false, it.errorMsg))
        })
    }


    /**
     * Both filters default to empty strings, so a call with no arguments sends two empty
     * parameters.
     */
    fun getHomeworkBookList(lessonId: String = "",beginYear:String = ""){
        request({
            HttpRequestManger.apiService.selectHomeworkNoteList(lessonId,beginYear)
        }, {
            homeworkNoteListData.postValue(ListDataUiState(true, "", result = it))
        }, {
            homeworkNoteListData.postValue(ListDataUiState(false, it.errorMsg))
        })
    }
}
