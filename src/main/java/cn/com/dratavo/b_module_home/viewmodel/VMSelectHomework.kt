/*
 * Fetches the homework note list for a lesson and publishes the outcome through homeworkNoteData.
 * getHomeworkNote runs the API call through the request helper. On success it posts a successful
 * ListDataUiState carrying the result. On failure it posts an unsuccessful state carrying the
 * exception's errorMsg. postValue lets either branch deliver to observers from a background
 * thread.
 */
package cn.com.dratavo.b_module_home.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.data.model.bean.HomeworkNoteBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VMSelectHomework:BaseViewModel() {

    //笔记列表
    var homeworkNoteData: MutableLiveData<ListDataUiState<HomeworkNoteBean>> = MutableLiveData()

    /**
     * 获取笔记列表
     */
    fun getHomeworkNote(lessonId:String){
        request(
            { HttpRequestManger.apiService.getHomeworkNote(lessonId) },
            {
                //网络请求成功
                val listDataUiState = ListDataUiState(
                    isSuccess = true,
                    errMessage = "",
                    result = it
                )
                homeworkNoteData.postValue(listDataUiState)
            },
            {
                //网络请求异常，返回AppException
                val listDataUiState = ListDataUiState<HomeworkNoteBean>(
                    isSuccess = false,
                    errMessage = it.errorMsg)

                homeworkNoteData.postValue(listDataUiState)
            })
    }
}
