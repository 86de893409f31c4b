/*
 * Downloads a list of DownloadBean entries in parallel with FileDownloader and blocks the calling
 * thread until it finishes. It waits until every created task has completed or failed and every
 * non-failed file exists on disk. Listener callbacks count finished tasks and add failed URLs to
 * the shared errorList, which each call clears first.
 */
package cn.com.dratavo.a_common.app.download

import android.util.Log
import cn.com.dratavo.a_common.app.application.BaseApplication
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadQueueSet
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

object DownloadUtils {

    private const val TAG = "DownloadUtils"
    /**
     * Holds the URLs whose tasks reached error in the latest startDownload call, and is left
     * filled after it returns.
     */
    var errorList = arrayListOf<String>()

    fun startDownload(downloadbeanList: ArrayList<DownloadBean>) {
        val start = System.currentTimeMillis()
        val count = AtomicInteger()
        errorList.clear()
        // An empty list returns here, after errorList is cleared but before the downloader is set
        // up or any task is created.
        if (downloadbeanList.isEmpty())
            return
        val taskList = arrayListOf<BaseDownloadTask>()
        // For example, three beans where one has a blank url give two tasks, so the wait ends once
        // count reaches 2.
        downloadbeanList.forEach {
            // Skipped entries never call back, so the wait below counts only the created tasks.
            if (!it.url.isNullOrBlank() && !it.fileName.isNullOrBlank()) {
                taskList.add(
                    FileDownloader.getImpl().create(it.url).setPath(it.fileName, false)
                )
            }
        }
        FileDownloader.setup(BaseApplication.app)

        val queueSet = FileDownloadQueueSet(object : FileDownloadSampleListener() {
            override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                super.progress(task, soFarBytes, totalBytes)
            }

            override fun completed(task: BaseDownloadTask?) {
                // Incremented from listener callbacks; the waiting loop reads it from the
                // download thread, hence the atomic counter.
                count.incrementAndGet()
            }

            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                count.incrementAndGet()
                if (task != null) {
                    errorList.add(task.url)
                }
                Log.e(TAG, "error--ount--" + count + "--errorList--" + errorList)
            }
        })
        queueSet.disableCallbackProgressTimes()
        val times = 100
        queueSet.setCallbackProgressTimes(times)
        queueSet.setCallbackProgressMinInterval(times)
        // Each failing task is retried up to three times before error is reported.
        queueSet.setAutoRetryTimes(3)
        FileDownloader.enableAvoidDropFrame()
        // downloadTogether queues the tasks to run in parallel, and start launches them.
        queueSet.downloadTogether(taskList)
        queueSet.start()

        // Busy-wait until every task has reported back and all non-failed files exist
        while (count.get() != taskList.size || !isAllSuccessExit(
                downloadbeanList, errorList
            )
        ) {

        }
        val end = System.currentTimeMillis()
        Log.e(TAG, "下载耗时" + (end - start) + "ms")
    }

    /**
     * True when every downloadable entry whose url is not in errorList exists on disk at its fileName.
     */
    private fun isAllSuccessExit(
        downloadbeanList: ArrayList<DownloadBean>,
        errorList: ArrayList<String>
    ): Boolean {
        // fileName is the full file path, because startDownload passes it to setPath with the
        // directory flag false.
        downloadbeanList.forEach {
            if (!it.url.isNullOrBlank() && !it.fileName.isNullOrBlank() && !errorList.contains(it.url)) {
                if (!File(it.fileName).exists()) {
                    Log.e(TAG, "${it.fileName} --不存在")
                    return false
                }
            }
        }
        return true
    }
}
