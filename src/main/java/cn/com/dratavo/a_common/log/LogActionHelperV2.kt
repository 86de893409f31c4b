/*
 * Sends user feedback to the server as one multipart request: a zip of the log directory, any
 * attached images and the text fields of a FeedbackReqBean, then reports the result as LiveBus
 * events. Both public entry points lead to feedbackLog. It starts a main-thread coroutine and does
 * the file and network work on the IO dispatcher. That work fills the bean's logFile before
 * filesToMultipartBodyParts reads it, and keyToRequestBodyMap turns the remaining fields into form
 * parts. Any exception in that block is caught by runCatching and posted as a failure event.
 */
package cn.com.dratavo.a_common.log

import cn.com.dratavo.a_common.app.application.BaseApplication
import cn.com.dratavo.a_common.app.config.FilePathUtils
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.CompressUtils
import cn.com.dratavo.a_common.app.util.QuestionUtils
import cn.com.dratavo.a_common.data.model.bean.FeedbackReqBean
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ZipUtils

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

object LogActionHelperV2 {

    /**
     * 一键反馈 - 自动收集参数
     */
    fun feedbackByAuto(
        feedback: String
    ) {
        // Only type and opinion are set here. Every other field keeps the bean's default value.
        feedbackLog(FeedbackReqBean(type = 2, opinion = feedback))
    }

    /**
     * 一键反馈 - 帮助页面反馈(开放出去的帮助界面)
     */
    fun feedbackByHelp(feedbackReqBean: FeedbackReqBean) {
        feedbackLog(feedbackReqBean)
    }

    private fun feedbackLog(feedbackReqBean: FeedbackReqBean) {
        // Each call starts a new MainScope coroutine that nothing here keeps or cancels.
        MainScope().launch {
            // 在IO线程打包日志、生成缩略图并提交反馈
            val infoFileAsyncRes = kotlin.runCatching {
                withContext(Dispatchers.IO) {
                    val logPath = FilePathUtils.getLogPath(BaseApplication.app)
                    val logFileDir = File(logPath)
                    // If the log directory is missing, this stays empty. filesToMultipartBodyParts
                    // then sees no existing file and sends no log part.
                    var targetLogFileName = ""
                    if (logFileDir.exists()) {
                        // With no cached user, the nullable userId turns into the text "null", so
                        // the zip name still gets built.
                        val uid = CacheUtil.getUser()?.userId.toString()
                        val logDate = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyyMMdd"))
                        // The zip is written into the crash directory, not the log directory. Its
                        // name holds the user id and the current day in yyyyMMdd form.
                        targetLogFileName = File(
                            FilePathUtils.getCrashPath(BaseApplication.app),
                            "Homework_${uid}" + "_${logDate}" + "_Android.zip"
                        ).absolutePath
                        // A failed zip is silently ignored. logFile is still set to this path, so
                        // the upload relies on the existence check in filesToMultipartBodyParts.
                        try {
                            val arrayList = ArrayList<String>()
                            logFileDir.listFiles().forEach { arrayList.add(it.absolutePath) }
                            ZipUtils.zipFiles(
                                arrayList,
                                targetLogFileName
                            )
                        } catch (e: Exception) {
                        }
                    }
                    feedbackReqBean.logFile = targetLogFileName
                    val imageFiles = feedbackReqBean.imageFiles
                    if (!imageFiles.isNullOrEmpty()) {
                        val newImageFiles = ArrayList<String>()
                        // 生成缩略图
                        imageFiles.forEach {
                            // A compressed copy of each image is written to the crash directory
                            // with a "thumbnail_" prefix. The upload still reads the paths in
                            // feedbackReqBean.imageFiles.
                            val compress = CompressUtils.compressWithWidth(it)
                            val smallImagePath =
                                FilePathUtils.getCrashPath(BaseApplication.app) + "/thumbnail_" + FileUtils.getFileName(
                                    it
                                )
                            // 将压缩好的bitmap写入指定文件中
                            CompressUtils.writeToFileAndRelease(compress, smallImagePath, 80)
                            newImageFiles.add(smallImagePath)
                        }

                    }

                    // The result is awaited right away, so the request runs to completion inside
                    // the IO block. Its response becomes the value that runCatching wraps.
                    val res = async {
                        HttpRequestManger.apiService.feedback(
                            keyToRequestBodyMap(feedbackReqBean),
                            filesToMultipartBodyParts(feedbackReqBean)
                        )
                    }
                    res.await()
                }
            }

            infoFileAsyncRes.onSuccess {
                // Status 0 counts as success. Any other status sends the server's msg as the
                // failure payload.
                if (it.status == 0) {
                    LiveBus.get().postEvent("mine_help_post_result_success", true)
                    QuestionUtils.debug("预警提交成功")
                } else {
                    LiveBus.get().postEvent("mine_help_post_result_fail", it.msg)
                    QuestionUtils.debug("预警提交失败--->${it.msg}")
                }
            }.onFailure {
                LiveBus.get().postEvent("mine_help_post_result_fail", it.message)
                QuestionUtils.debug("预警提交失败--->${it.message}")
            }
        }
    }

    /**
     * Every field goes as a text part with the multipart/form-data media type. homeworkArgs and
     * labels are added only when present.
     */
    private fun keyToRequestBodyMap(feedbackReqBean: FeedbackReqBean): HashMap<String, RequestBody> {

        val map = HashMap<String, RequestBody>()

        val type = RequestBody.create(
            "multipart/form-data".toMediaTypeOrNull(),
            feedbackReqBean.type.toString()
        )
        map["type"] = type
        val opinion = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), feedbackReqBean.opinion)
        map["opinion"] = opinion
        val phoneNum = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), feedbackReqBean.phoneNum)
        map["phoneNum"] = phoneNum
        val pdate = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), feedbackReqBean.pdate)
        map["pdate"] = pdate
        feedbackReqBean.homeworkArgs?.apply {
            val homeworkArgs = RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                GsonUtils.toJson(feedbackReqBean.homeworkArgs)
            )
            map["homeworkArgs"] = homeworkArgs
        }
        // Labels are serialised to JSON and all square brackets are then stripped. For example,
        // [1,2] is sent as 1,2, and string elements keep their quotes.
        feedbackReqBean.labels?.takeIf { it.isNotEmpty() }?.apply {
            val labels = RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                GsonUtils.toJson(feedbackReqBean.labels).replace("[", "").replace("]", "")
            )
            map["labels"] = labels
        }
        return map
    }

    /**
     * Builds the file parts: at most one under "logFile", then one under "images" for each image
     * path, in list order.
     */
    private fun filesToMultipartBodyParts(feedbackReqBean: FeedbackReqBean): MutableList<MultipartBody.Part> {
        val parts = ArrayList<MultipartBody.Part>()
        val logFile =
            MultipartBody.Part.createFormData(
                "logFile",
                File(feedbackReqBean.logFile).name,
                RequestBody.create("multipart/form-data".toMediaTypeOrNull(), File(feedbackReqBean.logFile))
            )
        // The log part is built first but added only when the zip file exists. An empty or failed
        // zip path is therefore left out.
        if (File(feedbackReqBean.logFile).exists()) parts.add(logFile)
        val imageFiles = feedbackReqBean.imageFiles
        if (!imageFiles.isNullOrEmpty()) {
            imageFiles.forEach {
                val imageFile = MultipartBody.Part.createFormData(
                    "images",
                    File(it).name,
                    RequestBody.create("multipart/form-data".toMediaTypeOrNull(), File(it))
                )
                parts.add(imageFile)
            }
        }
        return parts
    }
}
