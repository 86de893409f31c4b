/*
 * Loads the knowledge point list for one lesson. Success and failure both reach observers as a
 * ListDataUiState posted on the same LiveData.
 */
package cn.com.dratavo.b_module_wrongquestion.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.TopicListData
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VmKonwledgePoints : BaseViewModel() {

    var topicListData = MutableLiveData<ListDataUiState<TopicListData>>()

    /**
     * 获取知识点列表
     */
    fun getTopics(lessonId: String) {
        // With no cached user, the safe call yields null, and toString turns that into the text
        // "null", which is sent as begin.
        val begin = CacheUtil.getUser()?.beginYearNotNull.toString()
        request({ HttpRequestManger.apiService.getTopicList(lessonId, "", begin, "1") }, {
            topicListData.postValue(ListDataUiState(true, "", result = it))
        }, {
            topicListData.postValue(ListDataUiState(false, it.errorMsg))
        })
    }
}
