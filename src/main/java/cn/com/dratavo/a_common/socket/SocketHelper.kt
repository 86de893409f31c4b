/*
 * A single shared helper wraps SocketClientSDK: it connects with the cached user's forward socket
 * address, handles status changes and incoming messages in nettyCallback, and serializes send
 * packs to JSON. Every status change clears the SDK login flag. Status 2 sends a login pack, and a
 * successful key-9 reply sets the flag again, announces the cached pen MAC, resends any stored
 * check-answer pack and rejoins the live group. Connect attempts run on one background thread and
 * are throttled by lastTryTime. Replies not handled here are routed to SendPackageHelper, LiveBus
 * events or SocketLiveHelper.
 */
package cn.com.dratavo.a_common.socket

import android.text.TextUtils
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.GsonUtils
import cn.com.dratavo.a_common.data.model.bean.ClassRecordBean
import cn.com.dratavo.a_common.socket.pack.CheckAnswerSendPack
import cn.com.dratavo.a_common.socket.pack.LiveEnterExitSendPack
import cn.com.dratavo.a_common.socket.pack.PenOnlineOutlinePack
import cn.com.dratavo.a_common.socket.pack.UserLoginSendPack
import com.dratavo.socketmodule.SocketClientSDK
import com.dratavo.socketmodule.netty.SocketCallback
import com.dratavo.socketmodule.netty.SocketClientCore
import com.dratavo.socketmodule.pack.BaseReceivePack
import com.dratavo.socketmodule.pack.BaseSendPack
import com.dratavo.socketmodule.util.SocketLogUtils
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.LazyThreadSafetyMode

class SocketHelper {


    /**
     * A single thread means connect attempts run one after another, so lastTryTime is only read
     * and written on that thread.
     */
    private val dispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    companion object {
        // Synchronized lazy initialization means concurrent first callers all get the same
        // instance.
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SocketHelper() }
    }


    /**
     * Millisecond time of the last connect attempt that passed the throttle; starting at zero lets
     * the first attempt through.
     */
    var lastTryTime = 0L

    /**
     * JSON of a check-answer pack that could not be sent while disconnected; an empty value means
     * nothing is pending.
     */
    var checkAnswer4UnSend = ""

    internal val nettyCallback = object : SocketCallback {
        override fun changeStatus(status: Int) {
            // The login flag is cleared before any branch, so only a later successful key-9 reply
            // marks the user logged in again.
            SocketClientSDK.getInstance().setUserLogin(false)
            when (status) {
                2 -> {
                    sendUserLoginCmd()
                }
                3 -> {
                    SendPackageHelper.INSTANCE.socketError()
                }
                -1, 4, 5 -> {
                    // For statuses -1, 4 and 5 the class record is cleared and listeners are told
                    // to refresh.
                    updateClassLiveBean(null)
                }
            }
        }

        override fun dispatchMsg(key: Int, txt: String) {
            // Parsing may yield null, and some branches below check for that before using pack.
            val pack = GsonUtils.jsonToBean(txt, BaseReceivePack::class.java)
            when (key) {
                202 -> {
                    LiveBus.get().postEvent("notify_check_answer_after_result", pack)
                }
                9 -> {
                    if (pack != null && pack.isSuccess) {
                        SocketClientSDK.getInstance().setUserLogin(true)
                        sendPenOnlineCmd(CacheUtil.getConnectMac())
                        if (!TextUtils.isEmpty(checkAnswer4UnSend)) {
                            send(checkAnswer4UnSend)
                        }
                        //当前处于课堂直播房间时，重新进入直播分组
                        if (ENV.isClassLiveRoom()) {
                            sendEnterLiveCmd(ENV.classLiveSocketGroupId, true)
                        }
                    } else {
                        // On a failed or unparsable login reply the socket is dropped and the
                        // error is reported.
                        disConnect()
                        SocketClientSDK.getInstance().setUserLogin(false)
                        SendPackageHelper.INSTANCE.socketError()
                    }
                }
                //登录失效 需要重新登录识别
                10 -> {
                    LiveBus.get().postEvent("common_token_out", true)
                }
                7 -> {
                    if (pack != null) {
                        LiveBus.get().postEvent("common_socket_send_all", true)
                    }
                }
                5 -> {
                    // Replies are matched to earlier sends by msgId; a reply without one is
                    // ignored.
                    if (pack != null && !TextUtils.isEmpty(pack.msgId)) {
                        if (pack.isSuccess) {
                            SendPackageHelper.INSTANCE.sendSuccess(pack.msgId)
                        } else {
                            SendPackageHelper.INSTANCE.sendFail(pack.msgId, pack)
                        }
                    }
                }
                70005 -> {
                    if (pack != null) {
                        // The acknowledgement goes out before the class record is replaced with
                        // one carrying only the reply's socketGroupId.
                        sendNotifyAck(70006)
                        updateClassLiveBean(ClassRecordBean(socketGroupId = pack.socketGroupId))
                        SocketLiveHelper.INSTANCE.handlerLiveMsg(key, txt)
                    }
                }
                70007 -> {
                    // Acknowledged with 70008, then the class record is cleared before the live
                    // helper sees the message.
                    sendNotifyAck(70008)
                    updateClassLiveBean(null)
                    ENV.classRecord = null
                    SocketLiveHelper.INSTANCE.handlerLiveMsg(key, txt)
                }
                else -> {
                    // Any other key is handed to the live helper as raw text.
                    SocketLiveHelper.INSTANCE.handlerLiveMsg(key, txt)
                }
            }
        }
    }


    private fun updateClassLiveBean(classRecordBean: ClassRecordBean?) {
        // The record is set before the event is posted, so listeners read the new value.
        ENV.classRecord = classRecordBean
        LiveBus.get().postEvent("class_live_status_refer", true)
    }

    internal fun log(socketLog: String) {
        SocketLogUtils.log(socketLog)
    }

    fun tryConnectSocket() {
        if (isConnected()) return
        connectSocket()
    }

    private fun connectSocket() {
        MainScope().launch {
            withContext(dispatcher) {
                val currTime = System.currentTimeMillis()
                // With lastTryTime at 5000, a call at 5800 is skipped (800 is not over 1000) and
                // leaves the time unchanged, while a call at 6100 connects and stores 6100.
                if (currTime - lastTryTime > 1000) {
                    lastTryTime = currTime
                    log("connectSocket()--->调用SocketClientSDK.connect()")
                    // If the user or port is missing, port 0 is passed.
                    SocketClientSDK.getInstance().connect(
                        CacheUtil.getUser()?.forwardSocketIp.toString(),
                        CacheUtil.getUser()?.forwardSocketPort?.toInt() ?: 0,
                        nettyCallback
                    )
                }
            }
        }
    }

    fun isConnected(): Boolean {
        return SocketClientSDK.getInstance().hasChannelActive()
    }

    fun disConnect() {
        log("退出登录，主动断开socket")
        SocketClientSDK.getInstance().disconnect()
    }


    fun sendUserLoginCmd(isLogin: Boolean = true) {
        log("准备发送用户登录包")
        val userLoginSendPack = UserLoginSendPack()
        val json = GsonUtils.toJson(userLoginSendPack)
        send(json)
    }

    fun sendPenOnlineCmd(mac: String, isOnline: Boolean = true) {
        // Nothing is sent without a MAC or before login.
        if (TextUtils.isEmpty(mac) || !SocketClientCore.getInstance()
                .isUserLogin()
        ) return
        log("${if (isOnline) "准备笔上线包" else "发送笔下线包"}--->${mac}")
        val penSendOnlineOfflinePack = PenOnlineOutlinePack(mac, isOnline)
        val json = GsonUtils.toJson(penSendOnlineOfflinePack)
        send(json)
    }

    /**
     * 直接发送之前生成的PackageItem数据到socket
     */
    fun sendPackageItem(packageItem: String?) {
        send(packageItem)
    }

    fun sendCheckAnswer(checkAnswerSendPack: CheckAnswerSendPack) {
        // A null JSON result becomes an empty string.
        val json = GsonUtils.toJson(checkAnswerSendPack) ?: ""
        if (isConnected()) {
            checkAnswer4UnSend = ""
            send(json)
        } else {
            // Only the latest unsent pack is kept; it goes out when the login reply arrives after
            // the reconnect.
            checkAnswer4UnSend = json
            connectSocket()
        }
    }

    fun sendEnterLiveCmd(socketGroupId: String, isEnter: Boolean) {
        val liveEnterExitSendPack = LiveEnterExitSendPack(socketGroupId, isEnter)
        send(GsonUtils.toJson(liveEnterExitSendPack))
    }

    fun sendNotifyAck(key: Int) {
        val json = GsonUtils.toJson(BaseSendPack(key))
        send(json)
    }

    private fun send(data: String?) {
        // Every outgoing pack passes through here without a connection check.
        SocketClientSDK.getInstance().send(data)
    }
}
