/*
 * Loads homework details, trajectories, single-question recognition and previous/next status for a
 * dot-matrix pen preview, and starts an answer check over a socket with a 10-second timeout. Each
 * result is posted to LiveData as an UpdateUiState whose isSuccess flag tells observers which case
 * they got. Trajectories flow through downLoadTrajectory, getBasePath, startDownloadtraj,
 * handleData, an IO-thread download, then handlePoint, and end in trajectoryListLiveData. The
 * nullable countDownTimer is shared state: checkAnswer creates and starts it, while
 * cancelCountDown and resetCountDownTimer stop it and clear it.
 */
package cn.com.dratavo.b_module_home.viewmodel

import android.os.CountDownTimer
import android.util.Log

import androidx.lifecycle.MutableLiveData

import cn.com.melvonex.dotmatrixpensdk.info.PointInfo
import cn.com.dratavo.a_common.app.application.BaseApplication
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.FileOperationUtils
import cn.com.dratavo.a_common.app.util.ParsePointUtils
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailPreAndNext
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.SingleQuestionRecognitionBean
import cn.com.dratavo.a_common.data.model.bean.socket.BaseSocketServerBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.a_common.app.download.DownloadBean
import cn.com.dratavo.a_common.app.download.DownloadUtils
import cn.com.dratavo.dotmatrix_use.engine.DotMatrixPenManager
import cn.com.dratavo.dotmatrix_use.engine.handle.DotRecognitionHelper

import com.blankj.utilcode.util.FileUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dratavo.socketmodule.SocketClient
import com.dratavo.socketmodule.callback.StatusCallBack
import com.dratavo.socketmodule.util.SocketLogUtils

import java.io.File

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.network.AppException

class VMDotPreview : BaseViewModel() {
    var homeworkDetailLiveData = MutableLiveData<UpdateUiState<HomeworkDetailBean>>()
    /**
     * Outer key is a resource page and inner key the DownloadBean type; handlePoint seeds only
     * inner keys 0 and 1.
     */
    var trajectoryListLiveData =
        MutableLiveData<UpdateUiState<HashMap<String, HashMap<Int, ArrayList<PointInfo>>>>>()
    var singleQuestionRecognitionLiveData = EventLiveData<UpdateUiState<SingleQuestionRecognitionBean>>()
    var getPreAndNextStatus = MutableLiveData<UpdateUiState<HomeworkDetailPreAndNext>>()

    /**
     * Success and failure both land in homeworkDetailLiveData through onSuccess and onFail, with
     * the connected MAC from CacheUtil sent alongside the page.
     */
    fun getHomeworkDetail(resourcePage: String) {
        request({
            HttpRequestManger.apiService.getHomeworkDetail(resourcePage, CacheUtil.getConnectMac())
        }, { onSuccess(it.getHomeworkDetailBean()) }, { onFail(it) }, true)
    }

    /**
     * Null ids are sent as empty strings; results go through the same onSuccess and onFail as
     * getHomeworkDetail.
     */
    fun getHomeworkDetail2(
        lessonId: String?,
        testId: String?,
        classId: String?,
        courseId: String?
    ) {
        request({
            HttpRequestManger.apiService.getHomeworkDetail2(testId.orEmpty(), classId.orEmpty(), courseId.orEmpty())
        }, { onSuccess(it.getHomeworkDetailBean()) }, { onFail(it) }, true)
    }


    private fun onFail(it: AppException) {
        val value = UpdateUiState<HomeworkDetailBean>(
            isSuccess = false,
            errorMsg = it.errorMsg
        )
        homeworkDetailLiveData.postValue(value)
    }

    private fun onSuccess(it: HomeworkDetailBean?) {
        val value = UpdateUiState<HomeworkDetailBean>(
            isSuccess = true,
            data = it
        )
        homeworkDetailLiveData.postValue(value)
    }

    /**
     * Random(100) is a seeded generator, so the fallback "作业" name gets the same number on every
     * call, and every homework without a name shares one folder.
     */
    private fun getDir(homeworkDetailBean: HomeworkDetailBean?): String {
        return if (null != homeworkDetailBean) {
            var homeworkName = homeworkDetailBean.homeworkName
            if (homeworkName == null) {
                homeworkName = "作业" + (Random(100).nextInt())
            }
            homeworkName ?: "作业" + (Random(100).nextInt())
        } else {
            "作业" + (Random(100).nextInt())
        }
    }

    /**
     * 创建文件夹
     */
    private fun getBasePath(homeworkDetailBean: HomeworkDetailBean?): String {
        // The returned path string becomes the parent of every trajectory file that handleData
        // names.
        return FileOperationUtils.createOrExistsDir(
            BaseApplication.app,
            "trajectory",
            getDir(homeworkDetailBean)
        )
    }

    /**
     * 下载题目轨迹
     */
    fun downLoadTrajectory(homeworkDetailBean: HomeworkDetailBean) {
        // The folder is resolved before downloading because handleData empties it and builds file
        // paths inside it.
        val basePath = getBasePath(homeworkDetailBean)
        startDownloadtraj(homeworkDetailBean, basePath)
    }

    private fun startDownloadtraj(
        homeworkDetailBean: HomeworkDetailBean,
        basePath: String
    ) {
        // Any exception from handleData, such as a failed delete, is caught here; it posts the
        // failure state and nothing is downloaded.
        MainScope().launch {
            val downloadBeanList = runCatching {
                handleData(homeworkDetailBean, basePath)
            }
            if (downloadBeanList.isFailure) {
                downloadFail()
                return@launch
            }
            // Download and parsing run off the main thread; a throw from startDownload, readFile
            // or parseTrajectory reaches onFailure, which posts the failure state.
            kotlin.runCatching {
                withContext(Dispatchers.IO) {
                    // Awaiting the download means handlePoint reads the files only after
                    // startDownload has returned.
                    async {
                        DownloadUtils.startDownload(downloadBeanList.getOrThrow())
                    }.await()
                    //整合答案
                    return@withContext handlePoint(homeworkDetailBean, downloadBeanList.getOrThrow())
                }
            }.onSuccess {
                // On success the map from handlePoint is posted; pages with no downloaded points
                // keep empty lists.
                val value =
                    UpdateUiState<HashMap<String, HashMap<Int, ArrayList<PointInfo>>>>(
                        isSuccess = true,
                        data = it
                    )
                trajectoryListLiveData.postValue(value)
                Log.e("downLoadTrajectory", "startDownload--success")
            }.onFailure {
                Log.e("downLoadTrajectory", "download--fail")
                downloadFail()
            }
        }
    }

    /**
     * 处理数据
     */
    private fun handleData(
        homeworkDetailBean: HomeworkDetailBean,
        basePath: String
    ): ArrayList<DownloadBean> {
        // Emptying the folder first means a download that writes no file leaves that path missing,
        // so handlePoint skips it instead of parsing a file left from an earlier run.
        File(basePath).listFiles()?.forEach {
            FileUtils.delete(it)
            Log.e("downLoadTrajectory", "删除了" + it.name)
        }
        val downloadbeanList = ArrayList<DownloadBean>()
        // The inner list has one element, so i is always 0. For example, resource page "P12" with
        // a non-empty trajectory gives the file "P12_student_answer_0.txt"; null or empty
        // trajectories are skipped.
        homeworkDetailBean.list?.forEachIndexed { index, categoryListBean ->
            listOf(categoryListBean.studentPageTrajectory).forEachIndexed { i, s ->
                if (!s.isNullOrEmpty()) {
                    downloadbeanList.add(
                        DownloadBean(
                            File(
                                basePath,
                                categoryListBean.getResourcePage() + "_student_answer_" + i + ".txt"
                            ).absolutePath,
                            s,
                            resourcePage = categoryListBean.getResourcePage()
                        )
                    )
                }
            }
        }
        Log.e("downLoadTrajectory", "downloadbeanList --" + downloadbeanList)
        return downloadbeanList
    }

    /**下载失败 */
    private fun downloadFail() {
        // An empty map rather than null is posted, so observers can read data without a null check
        // even on failure.
        val value =
            UpdateUiState<HashMap<String, HashMap<Int, ArrayList<PointInfo>>>>(isSuccess = false, data = HashMap())
        trajectoryListLiveData.postValue(value)
    }

    ////////根据已下载文件 获取资源页索引-答案点 map
    private fun handlePoint(
        homeworkDetailBean: HomeworkDetailBean,
        downloadBeanList: ArrayList<DownloadBean>
    ): HashMap<String, HashMap<Int, ArrayList<PointInfo>>> {
        // Every resource page in the homework is seeded with empty lists for keys 0 and 1, so
        // pages without a trajectory still appear in the result.
        val checkBeforeDataPointListMap = HashMap<String, HashMap<Int, ArrayList<PointInfo>>>()
        homeworkDetailBean.list.forEach {
            val hashMapOf = hashMapOf(
                0 to arrayListOf<PointInfo>(),
                1 to arrayListOf<PointInfo>()
            )
            checkBeforeDataPointListMap[it.getResourcePage()] = hashMapOf
        }
        downloadBeanList.forEach {
            val file = File(it.fileName)
            // A missing file is skipped. A file that readFile returns as null makes the !! throw,
            // which startDownloadtraj turns into the failure state.
            if (file.exists()) {
                val allline = FileOperationUtils.readFile(it.fileName!!)!!
                val pointInfoList = ParsePointUtils.parseTrajectory(allline)
                if (!pointInfoList.isNullOrEmpty()) {
                    // Points whose resourcePage is not in the map, or whose type is neither 0 nor
                    // 1, are dropped by the safe calls.
                    checkBeforeDataPointListMap[it.resourcePage]?.get(it.type)?.addAll(pointInfoList)
                }
            }
        }
        return checkBeforeDataPointListMap
    }

    /**
     * 验证答案  由socket返回
     */
    fun checkAnswer(notifyCheckAnswerStr: String) {
        // Nothing happens without a cached user that has both a socket IP and a port: no timer
        // starts and no packet is sent.
        CacheUtil.getUser()?.let {
            if (it.dotmatrixSocketPort.isNullOrEmpty() || it.dotmatrixSocketIp.isNullOrEmpty()) {
                return@let
            }
            // The timer is built once and reused, so a repeated checkAnswer restarts the same
            // 10-second countdown.
            if (countDownTimer == null) {
                countDownTimer = object : CountDownTimer(10 * 1000, 1 * 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                    }

                    // When no disConnect comes within 10 seconds, the same event that disConnect
                    // posts is sent, so observers handle a timeout and a disconnect alike.
                    override fun onFinish() {
                        countDownTimer?.cancel()
                        LiveEventBus.get<BaseSocketServerBean>("notify_check_answer_after").post(BaseSocketServerBean(202, 1))
                    }
                }
            }
            countDownTimer?.start()
            // The init extension sets the callback before connecting; a port that is not numeric
            // makes toInt throw here, before any connection.
            SocketClient.getInstance().init(
                it.dotmatrixSocketIp,
                it.dotmatrixSocketPort.toInt(),
                object : StatusCallBack {
                    override fun changeStatus(type: Int) {
                        when (type) {
                            3 -> {
                                SocketLogUtils.log("socket状态回调--->CONNECT_TYPE")

                                // Status 3 sends the check packet once the connection comes up.
                                SocketClient.getInstance().sendPacket(notifyCheckAnswerStr)
                            }

                            1 -> {
                                SocketLogUtils.log("socket状态回调--->OFFLINE_TYPE")
                            }

                            2 -> {
                                SocketLogUtils.log("socket状态回调--->RECONNECT_NOW_TYPE")
                            }

                            else -> {}
                        }
                    }

                    override fun ReConnectFail() {
                    }

                    // The server closing the socket also disconnects the pen, then posts the
                    // check-finished event.
                    override fun disConnect() {
                        DotMatrixPenManager.getInstance().disconnect()
                        LiveEventBus.get<BaseSocketServerBean>("notify_check_answer_after").post(BaseSocketServerBean(202, 1))
                    }
                })
            // The packet is also sent right after init, without waiting for status 3.
            SocketClient.getInstance().sendPacket(notifyCheckAnswerStr)
        }
    }

    /** The old socket session: callback first, then connect. */
    private fun SocketClient.init(ip: String, port: Int, cb: StatusCallBack) { setStatusCallBack(cb); connect(ip, port) }

    /**
     * 取消定时器
     */
    fun cancelCountDown() {
        // Setting the timer to null makes the next checkAnswer build a new one.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * All coordinates and sizes go to the server as strings; both outcomes post to an
     * EventLiveData rather than a plain MutableLiveData.
     */
    fun recognitionSingleQuestion(
        trajectory: String,
        printId: String,
        questionId: String,
        resourcePage: String,
        xPos: String,
        yPos: String,
        height: String,
        width: String
    ) {
        request({
            HttpRequestManger.apiService.recognitionSingleQuestion(
                trajectory,
                printId,
                questionId,
                resourcePage,
                xPos,
                yPos,
                height,
                width
            )
        }, { it: SingleQuestionRecognitionBean ->
            val value = UpdateUiState<SingleQuestionRecognitionBean>(isSuccess = true, data = it)
            singleQuestionRecognitionLiveData.postValue(value)
        }, {
            val value = UpdateUiState<SingleQuestionRecognitionBean>(isSuccess = false, errorMsg = it.errorMsg)
            singleQuestionRecognitionLiveData.postValue(value)
        }, false)
    }

    /**
     * 获取上一份作业和下一份作业状态
     */
    fun getPreAndNextStatus(
        currentLessonId: String,
        currentCourseId: String,
        beginYear: String?,
        noteId: String?
    ) {
        // The first argument is always an empty string, and a null noteId or beginYear is sent as
        // an empty string.
        request({
            HttpRequestManger.apiService.getPreAndNextStatus(
                "",
                currentCourseId,
                currentLessonId,
                noteId.orEmpty(),
                beginYear.orEmpty()
            )
        }, {
            val value = UpdateUiState<HomeworkDetailPreAndNext>(isSuccess = true, data = it)
            getPreAndNextStatus.postValue(value)
        }, {
            val value = UpdateUiState<HomeworkDetailPreAndNext>(isSuccess = false, errorMsg = it.errorMsg)
            getPreAndNextStatus.postValue(value)
        }, false)
    }


    /**
     * Shared by checkAnswer, cancelCountDown and resetCountDownTimer; null means no countdown has
     * been set up since the last reset.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Same as cancelCountDown, and it also clears the state held by DotRecognitionHelper.
     */
    fun resetCountDownTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
        resetRecognition()
    }

    fun resetRecognition() {
        DotRecognitionHelper.INSTANCE.reset()
    }
}
