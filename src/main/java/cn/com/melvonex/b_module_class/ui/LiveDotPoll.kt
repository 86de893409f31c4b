package cn.com.melvonex.b_module_class.ui

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.FileOperationUtils
import cn.com.dratavo.a_common.data.model.bean.PageDotPreBean
import cn.com.dratavo.a_common.dmpen.utils.DotRepositoryLive
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

/**
 * Live pen-page poll of ClassLiveDetailActivity (runs on IO while drawJob is active): each pass
 * drains the live points of every page the room knows, appends them to "live_page_<page>.txt" in
 * the course record folder and posts them on "class_live_dot_preview" for the page fragments. A
 * pass with no points means the shown page is drawn: the known pages leave the request queue,
 * isReq is released and the next queued page is asked for.
 */
suspend fun pollDotResource(activity: ClassLiveDetailActivity) {
    // Returns at once when drawing has stopped or the coroutine is cancelled, so no record folder
    // is resolved.
    if (activity.drawJob == null || !coroutineContext.isActive) return
    val dir = activity.mViewModel.getClassRecordFile(activity.classRecord.courseRecordId)
    do {
        var pointCount = 0
        // pageList is read on Main and mapped into a new list, so the IO loop never iterates the
        // live list while it changes.
        val pages = withContext(Dispatchers.Main) { activity.mViewModel.pageList.map { it.resourcePage } }
        pages.forEach { page ->
            val pointList = DotRepositoryLive.INSTANCE.getPointList(page)
            if (pointList.isNotEmpty()) {
                pointCount += pointList.size
                // The folder is created only when a page actually has points to write.
                dir.mkdirs()
                FileOperationUtils.savePointList(File(dir, "live_page_$page.txt"), pointList)
                withContext(Dispatchers.Main) {
                    LiveBus.get().postEvent("class_live_dot_preview", PageDotPreBean(page, pointList))
                }
            }
        }
        // No points from any page means the pen data has caught up; removeAll uses the same
        // snapshot, so pages added meanwhile stay queued.
        if (pointCount == 0) {
            withContext(Dispatchers.Main) {
                activity.isReq = false
                activity.toReqPageList.removeAll(pages)
                activity.requestNextPage()
            }
        }
        // 200 ms between passes; once drawJob is cleared or the job is cancelled, the loop ends at
        // the next check.
        delay(200)
    } while (activity.drawJob != null && coroutineContext.isActive)
}
