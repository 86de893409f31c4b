/*
 * Downloads a list of beans in parallel and blocks the caller until every queued task has reported
 * back and the file of each bean that did not fail exists on disk. Beans become tasks, one shared
 * listener counts their callbacks and records failed URLs in errorList, and the wait loop compares
 * that count with the number of tasks.
 */
package cn.com.dratavo.b_module_home.utils.download

import android.util.Log
import cn.com.dratavo.a_common.app.application.BaseApplication
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadQueueSet
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

object DownloadUtils {
    private const val TAG="DownloadUtils"
    /**
     * Holds the URLs of tasks that reported an error and is locked on itself when touched; each
     * startDownload call clears it first.
     */
    var errorList: ArrayList<String> = ArrayList()
    fun startDownload(downloadbeanList: ArrayList<DownloadBean>) {
        val currentTimeMillis = System.currentTimeMillis()
        val count = AtomicInteger(0)
       errorList.clear()

        if (downloadbeanList.isEmpty()) return
        val tasks: MutableList<BaseDownloadTask> =ArrayList()
        for (b in downloadbeanList) {
            // Beans with a blank url or fileName get no task, so they are not counted, and
            // isAllSuccessExit skips them as well.
            if (b.url.isNullOrBlank() || b.fileName.isNullOrBlank()) continue
            tasks.add(
                FileDownloader.getImpl().create(b.url)
                    .setPath(b.fileName, false)
            )
        }
        FileDownloader.setup(BaseApplication.app)
        val queueSet = FileDownloadQueueSet(object : FileDownloadSampleListener() {
            @Override
            override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                super.progress(task, soFarBytes, totalBytes)
            }

            @Override
            override fun completed(task: BaseDownloadTask) {
                // A task ends in either completed or error, so both callbacks raise count toward
                // tasks.size.
                count.incrementAndGet()
            }

            @Override
            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                synchronized(errorList) {
                    task?.let { errorList.add(it.url) }
                    count.incrementAndGet()
                    Log.e(TAG,"error--ount--$count--errorList--"+ errorList.toString())
                }
            }
        })
        queueSet.disableCallbackProgressTimes()
        queueSet.setCallbackProgressTimes(100)
        queueSet.setCallbackProgressMinInterval(100)
        queueSet.setAutoRetryTimes(3) // 所有任务在下载失败的时候都自动重试3次
        FileDownloader.enableAvoidDropFrame()
        // downloadTogether runs the queued tasks in parallel rather than one after another.
        queueSet.downloadTogether(tasks)
        queueSet.start()

        // 阻塞等待所有任务回调完成且文件均已存在
        while (true) {
            // This busy-waits on the calling thread. It exits only when count equals the number
            // of queued tasks and every bean whose url did not fail has a file on disk.
            if (count.get() == tasks.size && synchronized(errorList) { isAllSuccessExit(downloadbeanList, errorList) }) break
        }

        Log.e(TAG, "下载耗时"+(System.currentTimeMillis() - currentTimeMillis) +"ms")
    }

    /**
     * Returns true when every bean with a usable url and fileName either failed or has its file on
     * disk. For example, with A downloaded, B failed and C's file absent, it returns false because
     * of C. A failed URL also exempts every other bean that shares that URL.
     */
    private fun isAllSuccessExit(downloadbeanList: ArrayList<DownloadBean>,errorList:ArrayList<String>): Boolean {
        for (b in downloadbeanList) {
            if (errorList.contains(b.url)) continue
            if (b.url.isNullOrBlank() || b.fileName.isNullOrBlank()) continue
            if (!File(b.fileName).exists()) {
                Log.e(TAG, "${b.fileName} --不存在")
                return false
            }
        }
        return true
    }

}
