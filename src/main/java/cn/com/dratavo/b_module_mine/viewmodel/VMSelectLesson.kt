/*
 * Lets a screen fetch the lessons for a starting year and save the one picked. Each call runs a
 * network request through the shared api service and posts a state object to its own LiveData
 * field. Success and failure post to the same field, so an observer must check isSuccess before
 * reading the result or the message. The two calls are independent and need no set order.
 */
package cn.com.dratavo.b_module_mine.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.model.bean.LessonBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VMSelectLesson : BaseViewModel() {

    /**
     * Observed for the outcome of lessonList; with postValue, only the latest state reaches
     * observers if several arrive before the main thread runs.
     */
    var lessonListData: MutableLiveData<ListDataUiState<LessonBean>> = MutableLiveData()
    /**
     * Carries the result of lessonSave, with the server's reply in data on success and the error
     * text in msg on failure.
     */
    var saveLessonData: MutableLiveData<UpdateUiState<String>> = MutableLiveData()

    /**
     * 学期列表
     */
    fun lessonList(beginYear: String) {
        request({
            HttpRequestManger.apiService.lessonList(beginYear)
        }, success = {
            val listDataUiState = ListDataUiState<LessonBean>(
                isSuccess = true,
                errMessage = "",
                result = it
            )
            lessonListData.postValue(listDataUiState)
        }, error = {
            val listDataUiState = ListDataUiState<LessonBean>(
                isSuccess = false,
                errMessage = it.errorMsg
            )
            lessonListData.postValue(listDataUiState)
        })
    }


    /**
     * 保存 选择的学期
     */
    fun lessonSave(lessonId: String) {
        // Sends only the chosen lesson id, with no year.
        request({
            HttpRequestManger.apiService.lessonSave(lessonId)
        }, success = {
            val dataUiState = UpdateUiState(
                isSuccess = true,
                data = it,
                msg = ""
            )
            saveLessonData.postValue(dataUiState)
        }, error = {
            val dataUiState = UpdateUiState(
                isSuccess = false,
                data = "",
                msg = it.errorMsg
            )
            saveLessonData.postValue(dataUiState)
        })
    }
}
