/*
 * Drains stored pen-point records to the socket, one package at a time. A repeating Timer fires
 * every second, and each tick moves to a single-thread coroutine dispatcher. There it either sends
 * the first stored package or, when none is left, merges up to SELECT_LIMIT point rows into
 * packages grouped by user, mac and page. sendSuccess deletes the acknowledged package and
 * sendFail counts a failure; both clear sendingPackage so the next tick can send. After three
 * failures in a row, the next tick posts upload status 2 and cancels the timer, and only start or
 * startTimer revives it.
 */
package cn.com.dratavo.a_common.socket

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.GsonUtils
import cn.com.dratavo.a_common.app.util.TempLogUtil
import cn.com.dratavo.a_common.data.room.database.AppDatabase
import cn.com.dratavo.a_common.data.room.entity.PackageDB
import cn.com.dratavo.a_common.log.LogActionHelper
import cn.com.dratavo.a_common.socket.pack.PointLineSendPack
import com.dratavo.socketmodule.pack.BaseReceivePack
import com.dratavo.socketmodule.util.SocketLogUtils
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 发送包帮助类
 */

class SendPackageHelper {

    private var timer: Timer? = null
    /**
     * Also decides hasSuperManyData: a batch that returns this many rows means more rows may still
     * be waiting.
     */
    private val SELECT_LIMIT = 100            // 每次查询数据库的条数
    /**
     * Example: a group holding 400 points meets a record with 150; 550 exceeds 500, so the
     * 400-point group is stored and the 150-point record starts a new group.
     */
    private val MAX_PACKAGE_POINT = 500       // 这个是Package内最多保存多少个点数量
    private val SEND_TIME = 1000L                 // 发送的时间间隔

    /**
     * Non-null while a package has been handed to the socket and no success or failure answer has
     * arrived; sendPackage returns early meanwhile.
     */
    internal var sendingPackage: PackageDB? = null
    /**
     * Failures in a row; success resets it to 0, and reaching 3 stops sending.
     */
    internal var sendFailTime = 0
    /**
     * True after a full batch, so each finished send triggers another attempt at once instead of
     * waiting for the next timer tick.
     */
    private var hasSuperManyData = false
    /**
     * One thread, so work dispatched here runs one job at a time.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Resets all send state and restarts the schedule: the first tick comes one second after the
     * call, then one every second.
     */
    internal fun startTimer() {
        hasSuperManyData = false
        sendingPackage = null
        sendFailTime = 0

        // The old timer is cancelled first so two timers never run together.
        cancelTimer()
        timer = Timer()
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                trySendPackage()
            }

        }, SEND_TIME, SEND_TIME)
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Restarts the timer only when nothing is in flight or sending stopped after three failures; a
     * package still awaiting an answer keeps the current timer.
     */
    fun start() {
        AppDatabase.instance.packageDao().updateAllPackage()
        MainScope().launch {
            withContext(dispatcher) {
                if (sendingPackage == null || sendFailTime >= 3) {
                    startTimer()
                }
            }
        }
    }

    /**
     * 尝试着发送一个包
     */
    private fun trySendPackage() {
        // Each call launches a new coroutine that queues sendPackage on the single-thread
        // dispatcher.
        MainScope().launch {
            withContext(dispatcher) {
                sendPackage()
            }
        }
    }

    /**
     * 发送
     */
    internal fun sendPackage() {

        // Third failure: report status 2 and stop the timer for good until start is called.
        if (sendFailTime >= 3) {     //   这个是发送失败的次数
            LiveBus.get().postEvent("class_live_pen_upload_status", 2);
            cancelTimer()
            return
        }
        if (sendingPackage != null) { //正在发送中
            return
        }
        val packages = AppDatabase.instance.packageDao().findFirstPackage()
        if (!packages.isNullOrEmpty()) {
            sendingPackage = packages[0]
            // Sends the stored JSON text of the first package returned by findFirstPackage.
            SocketHelper.INSTANCE.sendPackageItem(sendingPackage!!.packStr)
            LiveBus.get().postEvent("class_live_pen_upload_status", 1)
        } else {
            // 将点位数据合成包，放入数据库
            pack4LineDB()
        }
    }

    /**
     * 发送成功
     */
    fun sendSuccess(msgId: String) {
        // The delete runs on the IO dispatcher inside runCatching; a failed delete is treated as a
        // send failure through sendFail.
        MainScope().launch {
            // 删除这个已经发送成功的包
            val result = kotlin.runCatching {
                withContext(Dispatchers.IO) {
                    val deferred = async {
                        AppDatabase.instance.packageDao().delete(msgId)
                    }
                    deferred.await()
                }
            }
            if (result.isSuccess) {
                sendNextPackage(true)
            }
            if (result.isFailure) {
                SocketLogUtils.log("【Socket-DB】发送数据库表删除失败")
                sendFail(msgId, null)
            }
        }
    }

    /**
     * 发送失败的回调
     */
    fun sendFail(msgId: String, receiveBean: BaseReceivePack?) {
        sendingPackage?.run {
            // A package owned by a user other than the logged-in one is marked failed and skipped
            // without raising the failure count.
            if (this.msgId == msgId && this.userId != CacheUtil.getUser()?.userId) {
                // 不属于当前用户的包标记为发送失败
                AppDatabase.instance.packageDao().updatePackageFail(msgId)
                sendNextPackage(true)
                return
            }
        }
        // Counts a failure and clears sendingPackage even when msgId does not match the package in
        // flight.
        sendNextPackage(false)
        receiveBean?.run {
            // Null page and message are logged as empty strings.
            LogActionHelper.actionPageUpload(this.resPage ?: "", false, this.message ?: "")
        }
    }

    /**
     * 发送下一个包
     */
    internal fun sendNextPackage(success: Boolean) {
        sendingPackage = null
        // Example: 2 earlier failures plus this one gives 3, so the next sendPackage call stops
        // the timer.
        sendFailTime = if (success) 0 else sendFailTime + 1
        if (hasSuperManyData) {
            // 如果之前一次读取了 SELECT_LIMIT 条以上，则继续发送
            trySendPackage()
        }
    }

    /**
     * If any package or point row is pending, it forces the failure count to 3 so the next tick
     * stops, and posts status 2; with nothing pending, no state changes.
     */
    fun socketError() {
        val countPackage = AppDatabase.instance.packageDao().selectCount()
        val countPoint = AppDatabase.instance.daoPoint().selectCount()
        if (countPackage + countPoint > 0) {
            sendFailTime = 3
            sendingPackage = null
            LiveBus.get().postEvent("class_live_pen_upload_status", 2);
        }
    }

    /**
     * 将Point数据转换为Pack数据，并存入数据库
     */
    private fun pack4LineDB() {
        val list = AppDatabase.instance.daoPoint().selectLimit(SELECT_LIMIT)
        if (list.isNullOrEmpty()) {
            return
        }

        TempLogUtil.debug("【Socket-DB】查询${SELECT_LIMIT}条，返回结果为${list.size}")

        // A linked map keeps the order in which keys first appear, so packages are inserted in
        // that order.
        val tempPointLineSendPack = linkedMapOf<String, PointLineSendPack>()
        var tempPackUserId: String
        var tempPackMac: String
        var tempPackPage: String
        var tempCurPack: PointLineSendPack?
        val deleteIds = arrayListOf<String>()

        list.forEach {
            // The id is recorded before parsing, so rows that fail to parse are still deleted.
            deleteIds.add(it.msgId)
            try {
                tempCurPack =
                    GsonUtils.jsonToBean(it.pointListStr, PointLineSendPack::class.java)
                tempCurPack?.run {
                    tempPackUserId = userId
                    tempPackMac = mac
                    tempPackPage = page
                    // Example: userId "u1", mac "AA", page "3" give the key "u1AA_3".
                    val key = "$tempPackUserId$tempPackMac" + "_$tempPackPage"

                    if (null == tempPointLineSendPack[key]) {
                        // The first record for a key becomes that group's package; later records
                        // append their points to its list, and it keeps its own msgId.
                        tempPointLineSendPack[key] = this
                    } else {
                        if (tempPointLineSendPack[key]!!.pointList.size + this.pointList.size > MAX_PACKAGE_POINT) {
                            // 点的数量不能大于 MAX_PACKAGE_POINT
                            insertPackage(tempPointLineSendPack[key])
                            tempPointLineSendPack[key] = this
                        } else {
                            tempPointLineSendPack[key]!!.pointList.addAll(this.pointList)
                        }
                    }
                } ?: SocketLogUtils.log("【Socket-DB】反序列化失败，理论上不会出现这情况，只能丢这一笔了")
            } catch (e: Exception) {
                SocketLogUtils.log("【Socket-DB】封装数据出问题了${e.message}")
            }
        }
        tempPointLineSendPack.forEach {
            insertPackage(it.value)
        }
        // 删除掉这些数据
        AppDatabase.instance.daoPoint().deleteByIds(deleteIds)
        // 有可能数据还有很多，则保留 hasSuperManyData 状态
        hasSuperManyData = list.size >= SELECT_LIMIT
        // Queues a send so the newly built packages need not wait for the next tick.
        trySendPackage()

    }

    /**
     * A null item does nothing; otherwise the whole pack is serialized into packStr with failTime
     * 0.
     */
    private fun insertPackage(packageItem: PointLineSendPack?) {
        packageItem?.run {
            TempLogUtil.debug("【Socket-DB】进入缓存池${msgId}----->${mac}_${page}, 共${pointList.size}个点")
            // 组装好后插入 Package-Table
            AppDatabase.instance.packageDao().insert(
                PackageDB(
                    msgId = msgId,
                    userId = userId,
                    mac = mac,
                    page = page,
                    packStr = GsonUtils.toJson(packageItem),
                    failTime = 0
                )
            )
        }
    }

    companion object {
        /**
         * One shared helper, built on first access under a lock.
         */
        val INSTANCE: SendPackageHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SendPackageHelper()
        }
    }
}
