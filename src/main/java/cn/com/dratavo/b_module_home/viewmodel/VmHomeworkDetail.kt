/*
 * Loads homework detail data for a screen and publishes each result through one of two LiveData
 * fields, wrapped in UpdateUiState as either a success with data or a failure with an error
 * message. Three loaders fill homeworkDetailLiveData: from a classroom track record, by resource
 * page plus the connected device MAC, and by test, class and course ids when stepping to the
 * previous or next item. The latter two first consult a debug stub that can post local asset data
 * instead of calling the network. reqPreAndNextStatus fills getPreAndNextStatus separately. Answer
 * checking shows a confirmation dialog and, once confirmed, announces the check on LiveBus and
 * sends a socket pack.
 */
package cn.com.dratavo.b_module_home.viewmodel

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cn.com.dratavo.a_common.app.application.BaseApplication
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.GsonUtils
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.data.model.bean.ClassRecordTrackBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailPreAndNext
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailWrapperBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PreOrNextHomework
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.Seq
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.a_common.socket.SocketHelper
import cn.com.dratavo.a_common.socket.pack.CheckAnswerSendPack
import cn.com.dratavo.b_module_home.R

import java.io.IOException

import kotlinx.coroutines.launch

import me.hgj.jetpackmvvm.ext.request

class VmHomeworkDetail : VmHomeworkDownloadFile() {
    /**
     * 作业详情
     */
    var homeworkDetailLiveData: MutableLiveData<UpdateUiState<HomeworkDetailWrapperBean>> = MutableLiveData()

    /**
     * 上下两页数据
     */
    var getPreAndNextStatus: MutableLiveData<UpdateUiState<HomeworkDetailPreAndNext>> = MutableLiveData()


    /**
     * 从课堂上返回
     */
    fun getHomeworkDetail4ClassBack(classRecordTrackBean: ClassRecordTrackBean) {
        // The testId and courseId come from the classroom record. Success and failure both land in
        // the same homeworkDetailLiveData as the other loaders, so an observer cannot tell which
        // loader produced a given state.
        request(
            { HttpRequestManger.apiService.getClassRecordTrackDetail4Homework(classRecordTrackBean.testId, classRecordTrackBean.courseId) },
            {
                homeworkDetailLiveData.postValue(UpdateUiState(true, data = it))
            },
            {
                homeworkDetailLiveData.postValue(UpdateUiState(false, errorMsg = it.errorMsg))
            })
    }

    /**
     * 作业界面
     */
    fun getHomeworkDetail(resourcePage: String) {
        // When testResult returns true, local debug data is already being posted, so the network
        // request is skipped.
        if (testResult()) return
        // The MAC is read from the cache at call time, so the request carries whichever device is
        // cached at that moment.
        val mac = CacheUtil.getConnectMac()
        request(
            { HttpRequestManger.apiService.getHomeworkDetail(resourcePage, mac) },
            {
                homeworkDetailLiveData.postValue(UpdateUiState(true, data = it))
            },
            {
                homeworkDetailLiveData.postValue(UpdateUiState(false, errorMsg = it.errorMsg))
            })

    }

    /**
     * 上一道题，下一道题
     */
    fun getHomeworkDetail2(preOrNextHomework: PreOrNextHomework) {
        if (testResult()) return
        request(
            { HttpRequestManger.apiService.getHomeworkDetail2(preOrNextHomework.testId.orEmpty(), preOrNextHomework.classId.orEmpty(), preOrNextHomework.courseId.orEmpty()) },
            {
                // Before posting, every Seq copies the detail's correctStatus so that each item
                // can show the correction state. If the detail or its seqList is null, the loop
                // does nothing and the response is posted unchanged.
                try {
                    it.getHomeworkDetailBean()?.seqList?.forEach { item: Seq ->
                        item.homeworkCorrectStatus = it.getHomeworkDetailBean()!!.correctStatus
                    }
                } catch (e: Exception) {

                }
                homeworkDetailLiveData.postValue(UpdateUiState(true, data = it))
            },
            {
                homeworkDetailLiveData.postValue(UpdateUiState(false, errorMsg = it.errorMsg))
            })
    }

    /**
     * 加载单元的上下页状态
     */
    fun reqPreAndNextStatus(preOrNextHomework: PreOrNextHomework) {
        // When no user is cached, an empty beginYear is sent.
        val beginYear = CacheUtil.getUser()?.beginYearNotNull
        // Null class, course or lesson ids are sent as empty strings rather than stopping the
        // call.
        request(
            { HttpRequestManger.apiService.getPreAndNextStatus(preOrNextHomework.classId.orEmpty(), preOrNextHomework.courseId.orEmpty(), preOrNextHomework.lessonId.orEmpty(), "", beginYear.orEmpty()) },
            {
                getPreAndNextStatus.postValue(UpdateUiState(true, data = it))
            },
            {
                getPreAndNextStatus.postValue(UpdateUiState(false, errorMsg = it.errorMsg))
            })
    }

    /**
     * 核对答案
     */
    fun checkAnswer(context: Context, printId: String, courseId: String) {
        // Back presses and outside touches cannot dismiss the dialog, so the user must pick a
        // button. Only the right button starts the check.
        val builder = CommonDialog.Builder(context)
        builder.setTitle(context.getString(R.string.tip_dot_check_answer_after_msg))
        builder.setContent(context.getString(R.string.tip_dot_check_answer_after_tips))
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)
        builder.setDoubleButton(context.getString(R.string.cancel), context.getString(R.string.see_see),
                        object : CommonDialog.DoubleClickListener {
                            // The left button keeps the listener's default behaviour and sends
                            // nothing.
                            override fun onLeftClick(isChecked: Boolean) {
                                super.onLeftClick(isChecked)
                            }

                            override fun onRightClick(isChecked: Boolean) {
                                checkAnswerAPI(printId, courseId)
                            }

                            override fun onInputResult(sourceContent: String) {
                                super.onInputResult(sourceContent)
                            }
                        })
        builder.createTwoButtonDialog().show()
    }

    /**
     * 点击确定 检查答案
     */
    private fun checkAnswerAPI(printId: String, courseId: String) {
        // 检查答案
        if (CacheUtil.getUser() != null) {
            // The bus event is posted before the socket send. Both happen only when a user is
            // cached, so without a user confirming does nothing.
            LiveBus.get().postEvent("notify_check_answer_after", true)
            SocketHelper.INSTANCE.sendCheckAnswer(CheckAnswerSendPack(CacheUtil.getConnectMac(), printId, courseId))
        }
    }

    /**
     * 测试
     */
    private fun testResult(): Boolean {
        // Outside debug builds this returns false at once, so every loader goes to the network.
        if (!ENV.DEBUG) return false
        var path = ""
        if (TextUtils.isEmpty(path)) return false
        // The loading dialog is shown, then the asset is parsed with Gson into the same wrapper
        // type and posted as a success. On any failure nothing is posted, but the dialog is still
        // dismissed because the dismiss sits outside the try.
        viewModelScope.launch {
            try {
                loadingChange.showDialog.postValue("模拟数据中...")
                val data = getAssetsData(path)
                val homeworkDetailReturnBean = GsonUtils.jsonToBean(data, HomeworkDetailWrapperBean::class.java)
                homeworkDetailLiveData.postValue(UpdateUiState(true, data = homeworkDetailReturnBean))
            } catch (e: Throwable) {
            }
            loadingChange.dismissDialog.postValue(false)
        }
        // Returning true tells the caller the stub is in flight and the real request must not run.
        return true
    }

    /**
     * 获取本地数据
     */
    private fun getAssetsData(fileName: String): String {
        return try {
            val inputStream = BaseApplication.app.assets.open(fileName)
            // The buffer is sized from available() and filled by a single read. On IOException the
            // trace is printed and an empty string is returned.
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            String(buffer)
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }
}
