/*
 * Serves the wrong-question detail screen with two independent requests. One fetches the questions
 * before and after the current one under the same topic, lesson and mastery filters. The other
 * uploads how well a question is mastered. Each request posts its outcome to its own LiveData, so
 * observers of one never see results of the other.
 */
package cn.com.dratavo.b_module_wrongquestion.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.SelectPreAndNextBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VmWrongDetail : BaseViewModel() {

    var selectPreAndNextData = MutableLiveData<UpdateUiState<SelectPreAndNextBean>>()
    var uploadMasteredSituationData = MutableLiveData<UpdateUiState<String>>()
    /**
     * 获取当前错题的上下一题
     */
    fun selectPreAndNext(
        topicIds: ArrayList<String>,
        lessonId: String,
        curHomeworkId: String,
        curQuestionId: String,
        masterStatus: Int
    ) {
        // This is built the same way as in the other list requests, so a missing user also becomes
        // the text "null".
        val begin = CacheUtil.getUser()?.beginYearNotNull.toString()
        request({
            HttpRequestManger.apiService.selectPreAndNext(
                topicIds, lessonId, "", begin, curHomeworkId, curQuestionId, masterStatus
            )
        }, {
            selectPreAndNextData.postValue(
                UpdateUiState(
                    true, result = it, errorMsg = ""
                )
            )
        }, {
            selectPreAndNextData.postValue(UpdateUiState(false, errorMsg = it.errorMsg))
        })
    }

    /**
     * 上传错题掌握情况
     */
    fun uploadMasteredSituation(
        questionId: String, masterStatus: Int
    ) {
        request({
            HttpRequestManger.apiService.uploadMasteredSituation(questionId, masterStatus)
        }, {
            // Success posts the string the server returns as data. Failure posts an empty data
            // string with the error message.
            uploadMasteredSituationData.postValue(UpdateUiState(true, data = it, errorMsg = ""))
        }, {
            uploadMasteredSituationData.postValue(UpdateUiState(false, data = "", errorMsg = it.errorMsg))
        })
    }

}
