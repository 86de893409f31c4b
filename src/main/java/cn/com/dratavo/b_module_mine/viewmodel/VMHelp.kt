/*
 * Backs the help and feedback screens. Each loader method passes an API call to the shared request
 * helper and posts the outcome into its own LiveData for the UI to observe. List results are
 * wrapped in ListDataUiState, where a failure carries isSuccess false and the server errorMsg. The
 * methods share no state besides these LiveData fields, so they can be called in any order and
 * repeated calls just post newer values. addFailLog is separate and writes a local database count
 * into the socket log.
 */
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

import cn.com.dratavo.a_common.data.room.database.AppDatabase
import com.dratavo.socketmodule.util.SocketLogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.hgj.jetpackmvvm.ext.request

class VMHelp : PenConnectViewModel() {

    /**
     * Failure posts null here, so observers must treat null as a failed load rather than an empty
     * config.
     */
    var wxKeFuLiveData: MutableLiveData<FeedbackWxKfBean?> = MutableLiveData()

    var helpListData: MutableLiveData<ListDataUiState<HelpInfo>> = MutableLiveData()

    var homeWorkListData: MutableLiveData<ListDataUiState<FeedbackHomeworkBean>> = MutableLiveData()

    var subjectListResultLiveData: MutableLiveData<ListDataUiState<SubjectListBean>> =
        MutableLiveData()

    var tagListLiveData : MutableLiveData<ListDataUiState<FeedbackTagBean>> = MutableLiveData()

    fun getWxKeFuConfig(appId: String) {
        // Unlike the other loaders, this call passes an extra trailing true argument to request.
        request(
            { HttpRequestManger.apiService.helpWxKfConfig(appId) }, {
                wxKeFuLiveData.postValue(it)
            },
            {
                wxKeFuLiveData.postValue(null)
            }, true
        )
    }

    fun getTagList() {
        request({
            HttpRequestManger.apiService.helpFeedbackTagList()
        },{
            tagListLiveData.postValue(ListDataUiState(true, result = it))
        },{
            tagListLiveData.postValue(ListDataUiState(isSuccess = false, errMessage = it.errorMsg))
        })
    }

    fun getSubjectList() {
        request({
            HttpRequestManger.apiService.helpLessonList()
        }, {
            subjectListResultLiveData.postValue(ListDataUiState(true, result = it))
        }, {
            subjectListResultLiveData.postValue(ListDataUiState(isSuccess = false, errMessage = it.errorMsg))
        })
    }

    fun homeworkList(lessonId: String?) {
        request({
            // A null lessonId is sent as an empty string, so the request still goes out instead of
            // failing before the call.
            HttpRequestManger.apiService.helpFeedbackHomeworkList(lessonId ?: "")
        }, {
            homeWorkListData.postValue(ListDataUiState(true, result = it))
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
                        result = it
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

    /**
     * Fire-and-forget: returns at once, and the count is written later by the launched coroutine.
     */
    fun addFailLog(){
        MainScope().launch {
            saveFailLog()
        }
    }

    /**
     * 把本地未发送成功的笔迹包数量写入日志，随反馈的日志压缩包一起上传
     */
    private suspend fun saveFailLog() {
        // The database count is read on the IO dispatcher, keeping the query off the main thread
        // that MainScope launches on.
        withContext(Dispatchers.IO) {
            // Any exception from the count or the logging is swallowed, so a failed count never
            // reaches the caller.
            try {
                SocketLogUtils.log("问题反馈--->未发送的笔迹包数量：" + AppDatabase.instance.packageDao().selectCount())
            } catch (_: Exception) {
            }
        }
    }
}
