/*
 * Backs a home list screen. Three request calls fetch subjects, homework notebooks and a paged
 * homework list, and each posts a success or failure state into its own LiveData. Separately, a
 * Handler-driven loop reads the pen's base info every countTime ms and posts battery and remaining
 * space to penInfoLiveData. batteryTimingTask starts or restarts the loop, each read schedules the
 * next one, and clearMessage stops it.
 */
package cn.com.dratavo.b_module_home.viewmodel

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import cn.com.melvonex.dotmatrixpensdk.info.BaseInfo
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.app.network.stateCallback.PageListDataUiState
import cn.com.dratavo.a_common.data.model.bean.HomeWorkListBean
import cn.com.dratavo.a_common.data.model.bean.HomeworkNoteListBean
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.dotmatrix_use.data.PenInfo
import cn.com.dratavo.dotmatrix_use.engine.DotMatrixPenManager

import com.blankj.utilcode.util.LogUtils

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class VmClassList : BaseViewModel() {

    private val UPDATE_BATTERY = 1 //更新电量
    /**
     * 300000 ms, so the pen is read every five minutes.
     */
    private val countTime = 300000L
    /**
     * Created on the first batteryTimingTask call; while it is null, getBaseInfo schedules
     * nothing.
     */
    var handler: Handler? = null
    var homeWorkListData = MutableLiveData<PageListDataUiState<HomeWorkListBean>>()
    var subjectListData = MutableLiveData<ListDataUiState<SubjectListBean>>()
    var homeworkNoteListData = MutableLiveData<ListDataUiState<HomeworkNoteListBean>>()


    private val TAG = "HomeFragment"

    //通知主界面进行电量的更新，剩余空间容量显示
    var penInfoLiveData = MutableLiveData<PenInfo>()

    //课本、科目列表
    fun getSubjectList(beginYear: String = "") {
        request({ HttpRequestManger.apiService.selectHomeworkSucjectList(beginYear) }, {
            subjectListData.postValue(ListDataUiState(isSuccess = true, errMessage = "", result = it))
        }, {
            subjectListData.postValue(ListDataUiState(isSuccess = false, errMessage = it.errorMsg))
        })
    }

    //作业本列表
    fun getHomeworkBookList(lessonId: String = "", beginYear: String = "") {
        request({ HttpRequestManger.apiService.selectHomeworkNoteList(lessonId, beginYear) }, {
            homeworkNoteListData.postValue(ListDataUiState(isSuccess = true, errMessage = "", result = it))
        }, {
            homeworkNoteListData.postValue(ListDataUiState(isSuccess = false, errMessage = it.errorMsg))
        })
    }

    //作业列表
    fun homeworkList(
        keyword: String = "", lessonId: String?, noteId: String?, beginYear: String, pageIndex: Int, pageSize: Int
    ) {
        // A null lessonId or noteId is sent as an empty string through orEmpty.
        request({
            HttpRequestManger.apiService.homeworkList(
                    keyword, lessonId.orEmpty(), noteId.orEmpty(), beginYear, pageIndex, pageSize
            )
        }, {
            homeWorkListData.postValue(PageListDataUiState(isSuccess = true, errMessage = "", result = it))
        }, {
            homeWorkListData.postValue(PageListDataUiState(isSuccess = false, errMessage = it.errorMsg))
        })
    }

    //电量与剩余空间容量更新
    fun batteryTimingTask() {
        if (handler != null) {
            // Drops any pending read so that repeated calls do not stack several loops; the
            // existing handler is reused.
            handler!!.removeMessages(UPDATE_BATTERY)
        } else {
            // Binds to the calling thread's Looper when it has one; otherwise it falls back to the
            // no-argument constructor.
            handler = if (Looper.myLooper() != null) {
                Handler(Looper.myLooper()!!, Handler.Callback {
                    getBattery()
                    true
                })
            } else {
                Handler(Handler.Callback {
                    getBattery()
                    true
                })
            }
        }

        // The first read happens only after countTime ms, not at once.
        getBaseInfo()
    }

    //获取电量
    private fun getBattery() {

        // Both callbacks call getBaseInfo, so the loop keeps going after a failed read too; it
        // ends only through clearMessage or removeMessages.
        DotMatrixPenManager.getInstance()
            .getBaseInfo(object : DotMatrixPenManager.OnGetBaseInfoListener {
                override fun onSuccess(baseInfo: BaseInfo?) {
                    LogUtils.file(TAG, "获取电量成功")
                    postMsg(baseInfo)
                    getBaseInfo()
                }

                override fun onFail() {
                    LogUtils.file(TAG, "获取电量失败")
                    getBaseInfo()
                }
            })

    }

    /**
     * Only queues the next UPDATE_BATTERY message countTime ms ahead; getBattery does the actual
     * read when that message arrives.
     */
    private fun getBaseInfo() {
        if (handler != null) {
            handler!!.sendEmptyMessageDelayed(UPDATE_BATTERY, countTime)
        }
    }

    private fun postMsg(baseInfo: BaseInfo?) {
        // A null BaseInfo posts nothing, so observers keep the previous PenInfo.
        baseInfo?.apply {
            penInfoLiveData.postValue(PenInfo(battery = this.battery, remain_space = this.remain_space))
        }

    }

    //清除所有待处理的消息
    fun clearMessage() {
        if (handler != null) {
            // The null token removes every pending message and callback. The handler itself is
            // kept, so batteryTimingTask can restart the loop.
            handler!!.removeCallbacksAndMessages(null)
        }
    }

}
