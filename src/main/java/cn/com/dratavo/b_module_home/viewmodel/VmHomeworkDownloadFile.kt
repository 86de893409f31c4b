/*
 * Prepares a per-homework trajectory folder and empties it. It then queues one download for each
 * non-empty student, submitted and teacher trajectory URL on every page, downloads them on the IO
 * dispatcher and reports the result through checkBeforeLiveData. downLoadTrajectory drives the
 * flow: handleToDownloadData runs first and writes the local file paths back into the page items,
 * and its list is what DownloadUtils.startDownload receives. If either stage throws, the same
 * failure message is posted. On success the posted data is the HomeworkDetailBean that was passed
 * in, now carrying the file paths.
 */
package cn.com.dratavo.b_module_home.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import cn.com.dratavo.a_common.app.application.BaseApplication
import cn.com.dratavo.a_common.app.config.FilePathUtils
import cn.com.dratavo.a_common.app.download.DownloadBean
import cn.com.dratavo.a_common.app.download.DownloadUtils
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailBean
import com.blankj.utilcode.util.FileUtils
import com.dratavo.socketmodule.util.SocketLogUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

open class VmHomeworkDownloadFile : BaseViewModel() {
    /**
     * Gets one UpdateUiState per downLoadTrajectory call; postValue lets it be set from whichever
     * thread finishes the work.
     */
    var checkBeforeLiveData = MutableLiveData<UpdateUiState<HomeworkDetailBean>>()

    fun downLoadTrajectory(checkBefore: HomeworkDetailBean) {
        // Each call starts its own coroutine in a new MainScope, so the folder setup and deletion
        // in handleToDownloadData run on the main thread.
        MainScope().launch {
            runCatching {
                handleToDownloadData(checkBefore)
            }.onSuccess { downloadBeanList ->
                runCatching {
                    withContext(Dispatchers.IO) {
                        // An async that is awaited at once runs the download and then
                        // handlePoint4DownloadSuccess in sequence, and the bean returned by the
                        // latter is what the success branch posts.
                        async {
                            DownloadUtils.startDownload(downloadBeanList)
                            handlePoint4DownloadSuccess(checkBefore, downloadBeanList)
                        }.await()
                    }
                }.onSuccess { bcw ->
                    checkBeforeLiveData.postValue(UpdateUiState(isSuccess = true, data = bcw))
                }.onFailure {
                    // This is a failure during the download stage; folder preparation already
                    // succeeded and its files were already deleted.
                    checkBeforeLiveData.postValue(
                        UpdateUiState(
                            isSuccess = false,
                            errorMsg = "笔迹下载失败"
                        )
                    )
                }
            }.onFailure {
                // This is a failure while building the list, so no download was started.
                checkBeforeLiveData.postValue(
                    UpdateUiState(
                        isSuccess = false,
                        errorMsg = "笔迹下载失败"
                    )
                )
            }
        }
    }

    /**
     * 需要下载的file
     */
    private fun handleToDownloadData(homeworkDetail: HomeworkDetailBean): ArrayList<DownloadBean> {
        //存轨迹的文件夹
        val file = File(
            FilePathUtils.getTrajectoryPath(BaseApplication.app),
            "Homework_${homeworkDetail.testId}"
        ).also {
            // Creates the folder, including any missing parents, only the first time this testId
            // is seen.
            if (!it.exists()) {
                it.mkdirs()
                SocketLogUtils.log("轨迹文件夹创建成功" + it.absolutePath)
            }
        }
        // Deletes every entry directly inside the folder so earlier trajectories for the same
        // testId don't remain; if listFiles returns null, nothing is deleted.
        File(file.absolutePath).listFiles()?.forEach {
            //清除所有的轨迹

            FileUtils.delete(it)

        }

        var downloadBeanList = ArrayList<DownloadBean>()

        // Example: a page whose getResourcePageOrPage() is 3 with all three URLs set yields
        // student_answer_page_3.txt (type 0), student_answer_2_page_3.txt (type 1) and
        // teacher_answer_page_3.txt (type 2), in that order.
        homeworkDetail.list.forEach {
            if (!TextUtils.isEmpty(it.studentPageTrajectory))
                File(
                    file,
                    "student_answer_page_${it.getResourcePageOrPage()}.txt"
                ).absolutePath.apply {
                    // Stores the path on the page item before queuing, so the bean posted on
                    // success tells readers where each trajectory file is.
                    it.studentPageTrajectoryFilePath = this
                    downloadBeanList.add(
                        DownloadBean(
                            it.studentPageTrajectoryFilePath,
                            it.studentPageTrajectory,
                            type = 0,
                            resourcePage = it.getResourcePageOrPage()
                        )
                    )
                }

            if (!TextUtils.isEmpty(it.studentSubmittedPageTrajectory))
                File(
                    file,
                    "student_answer_2_page_${it.getResourcePageOrPage()}.txt"
                ).absolutePath.apply {
                    it.studentSubmittedPageTrajectoryFilePath = this
                    downloadBeanList.add(
                        DownloadBean(
                            fileName = it.studentSubmittedPageTrajectoryFilePath,
                            url = it.studentSubmittedPageTrajectory,
                            type = 1,
                            resourcePage = it.getResourcePageOrPage()
                        )
                    )
                }

            if (!TextUtils.isEmpty(it.teacherPageTrajectory))
                File(
                    file,
                    "teacher_answer_page_${it.getResourcePageOrPage()}.txt"
                ).absolutePath.apply {
                    it.teacherPageTrajectoryFilePath = this
                    downloadBeanList.add(
                        DownloadBean(
                            fileName = it.teacherPageTrajectoryFilePath,
                            url = it.teacherPageTrajectory,
                            type = 2,
                            resourcePage = it.getResourcePageOrPage()
                        )
                    )
                }
        }

        return downloadBeanList
    }

    /**
     * Returns checkBefore unchanged and does not read downloadBeanList.
     */
    private fun handlePoint4DownloadSuccess(
        checkBefore: HomeworkDetailBean,
        downloadBeanList: ArrayList<DownloadBean>,
    ): HomeworkDetailBean {
        return checkBefore
    }

}
