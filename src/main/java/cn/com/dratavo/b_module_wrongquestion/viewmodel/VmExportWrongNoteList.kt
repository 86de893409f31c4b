/*
 * Sends an export request for the wrong-question notebook and posts the outcome to
 * exportWrongNoteListData as an UpdateUiState<String>. The start year comes from the cached user,
 * and if no user is cached it becomes the text "null".
 */
package cn.com.dratavo.b_module_wrongquestion.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VmExportWrongNoteList: BaseViewModel() {
    var exportWrongNoteListData = MutableLiveData<UpdateUiState<String>> ()

    /**
     * 导出错题本
     * @param pageSize 每页条数
     * @param lessonId 课程id
     * @param topicIds 题目id  多选
     * @param masterStatus 掌握状态
     * @param containsAnswer 是否包含解析
     */
    fun exportWrongNoteList( pageSize: Int, lessonId: String, topicIds: ArrayList<String>, masterStatus: Int, containsAnswer: Int) {

        val user = CacheUtil.getUser()
        val beginYear = user?.beginYearNotNull.toString()

        request({
            // The caller's arguments go to exportWrongNoteList in this order, with an empty string
            // fixed in the fourth position.
            HttpRequestManger.apiService.exportWrongNoteList(pageSize, beginYear, lessonId, "", topicIds, masterStatus, containsAnswer)
        },
                { resultData ->
                    val uiState = UpdateUiState(isSuccess = true, data = resultData, errorMsg = "")
                    exportWrongNoteListData.postValue(uiState)
                },
                {
                    // Failure posts an empty data string, so observers must check isSuccess before
                    // using data.
                    val updateUiState = UpdateUiState<String>(isSuccess = false, data = "", errorMsg = it.errorMsg)
                    exportWrongNoteListData.postValue(updateUiState)
                })
    }
}
