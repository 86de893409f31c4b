/*
 * Takes batches of smart-pen points, tracks which page they belong to, groups them into strokes
 * that are saved to the local Room database, and forwards each batch either to the live-classroom
 * repository or to DotRepository. A point with cmd 4 carries encoded page data in x; it is decoded
 * to a "type.shelf.book.page" string that becomes currentResourcePage and is stamped onto every
 * later point. The pending stroke and the current page are kept between calls, so strokes and page
 * context can span several batches. Callers reach one shared instance through INSTANCE.
 */
package cn.com.dratavo.b_module_main.helper

import android.text.TextUtils
import cn.com.melvonex.dmpenengine.utils.AvaPageUtil
import cn.com.melvonex.dmpenserversdk.info.PointInfo
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.GsonUtils
import cn.com.dratavo.a_common.data.room.database.AppDatabase
import cn.com.dratavo.a_common.data.room.entity.CompleteLineBeanDB
import cn.com.dratavo.a_common.dmpen.utils.DotRepository
import cn.com.dratavo.a_common.dmpen.utils.DotRepositoryLive
import cn.com.dratavo.a_common.log.LogActionHelper
import cn.com.dratavo.a_common.socket.pack.PointLineSendPack
import com.dratavo.socketmodule.util.SocketLogUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.LazyThreadSafetyMode

class DotReceiverHelper {

    /**
     * 存储每一笔上传的点，避免那种一根线都没画完就提交的情况，可以上传一大串
     * 所以先要存储一根线
     * */
    private val oneStrokePointList = ArrayList<PointInfo>()

    /**
     * Persists across batches, so points arriving after the page marker in a later call still get
     * this page.
     */
    private var currentResourcePage = ""


    /**
     * 笔迹更新的回调
     * */
    fun onPointsChange(pointInfoList: ArrayList<PointInfo>) {
        if (pointInfoList.isEmpty()) {
            return
        }
        // Set only if this batch contains a cmd 4 point; with several, the last one wins. It
        // drives only the page events below.
        var shelfNo = ""
        for (point in pointInfoList) {
            if (point.cmd == 4) {
                val pageInfo = AvaPageUtil.decodePageInfo(point.x)
                shelfNo =
                    pageInfo.paper_type.toString() + "." + pageInfo.shelf_id + "." + pageInfo.book_id + "." + pageInfo.page_id
                currentResourcePage = shelfNo
                LogActionHelper.actionPageWrite(currentResourcePage)
            } else {
                //记录点所属的页面
                point.resourcePage = currentResourcePage
                // Stamping happens in batch order, so points before a page marker keep the earlier
                // page.
                point.responseSource = ""
            }
        }
        SocketLogUtils.log("DotReceiverHelper.onPointsChange智能笔传过来的点-->${pointInfoList.size}")
        //存到本地数据库
        sendPointAndSaveDB(pointInfoList)
        //这里判断如果是是在线课堂的话，给在线课堂发广播
        if (ENV.isClassLiveRoom()) {
            // In a live room the page event goes to the live channel, the batch goes only to
            // DotRepositoryLive, and the early return means DotRepository is not fed.
            if (shelfNo.isNotEmpty() && ENV.isClassLiveRoom()) {
                LiveBus.get().postEvent("live_dot_resource_page", shelfNo)
            }
            DotRepositoryLive.INSTANCE.setPoints(pointInfoList)
            return
        }
        if (shelfNo.isNotEmpty() && !ENV.isClassLiveRoom()) {
            LiveBus.get().postEvent("homework_dot_resource_page", shelfNo)
        }
        handlePoint(pointInfoList)
    }

    /**
     * 点的处理
     * */
    private fun handlePoint(pointInfoList: ArrayList<PointInfo>) {
        // Each call starts a new MainScope, so setPoints runs on the main dispatcher; any failure
        // is logged with the batch size.
        MainScope().launch {
            try {
                /**
                 * 解析笔迹然后给上报、app显示、在上报区显示
                 * */
                DotRepository.INSTANCE.setPoints(pointInfoList)
            } catch (e: Throwable) {
                SocketLogUtils.log("保存到DotRepository失败=${pointInfoList.size}")
            }
        }
    }

    /**
     * 往数据库插
     * */
    private fun sendPointAndSaveDB(pointInfoList: ArrayList<PointInfo>) {
        /**
         * 这里存到本地数据库
         * */
        try {
            // A cmd 4 point flushes the pending stroke before the page changes and is not stored
            // itself; a cmd 3 point ends the stroke and is stored with it; any other point is
            // buffered.
            for (point in pointInfoList) {
                when (point.cmd) {
                    4 -> {
                        //新的一页面
                        sendPointAndSaveDB()
                        // 这里是防止第一次进来没有笔迹的时候，上传了个空
                    }
                    3 -> {
                        //一根线的结束
                        oneStrokePointList.add(point)
                        sendPointAndSaveDB()
                    }
                    else -> {
                        //其他点
                        oneStrokePointList.add(point)
                    }
                }
            }
        } catch (e: Exception) {
            // An exception stops the rest of this batch; points already buffered stay for the next
            // flush.
            SocketLogUtils.log("保存到数据库失败=${pointInfoList.size}-->${e.message}")
        }
    }

    /**
     * Packs the buffered stroke into a PointLineSendPack and inserts it into the database. It does
     * nothing when the buffer is empty.
     */
    private fun sendPointAndSaveDB() {
        if (oneStrokePointList.isEmpty()) {
            return
        }
        var pageStr = oneStrokePointList[0].resourcePage
        // The last point is the fallback when the first point has no page. If neither has one, the
        // method returns without clearing, and the points join the next stroke.
        if (TextUtils.isEmpty(pageStr)) {
            pageStr = oneStrokePointList[oneStrokePointList.size - 1].resourcePage
        }
        if (TextUtils.isEmpty(pageStr)) {
            return
        }
        // This expects four dot-separated integers. Fewer parts or a non-numeric part throws into
        // the caller's catch, and the buffer is left uncleared.
        val split = pageStr.split(".")
        val sendPackage =
            PointLineSendPack(CacheUtil.getConnectMac())
        sendPackage.segment = split[0].toInt()
        sendPackage.shelf = split[1].toInt()
        sendPackage.book = split[2].toInt()
        sendPackage.pageIndex = split[3].toInt()
        sendPackage.page = pageStr
        for (point in oneStrokePointList) {
            sendPackage.pointList.add(
                sendPackage.PointLineSendPackPoint(
                    point.x, point.y, point.cmd
                )
            )
        }
        //将这根线所有的点也插入到本地数据库
        val daoFollowPoint = AppDatabase.instance.daoPoint()
        // The insert runs on the calling thread and stores the whole pack as JSON, together with
        // its page string and msgId.
        daoFollowPoint.insert(
            CompleteLineBeanDB(
                pointListStr = GsonUtils.toJson(sendPackage), pageInfoStr = pageStr, msgId = sendPackage.msgId
            )
        )
        // The buffer is cleared only after the insert succeeds.
        oneStrokePointList.clear()
    }


    companion object {
        /**
         * The instance is created lazily with synchronized initialization, so all callers share
         * one stroke buffer and one current page.
         */
        val INSTANCE: DotReceiverHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DotReceiverHelper()
        }
    }

}
