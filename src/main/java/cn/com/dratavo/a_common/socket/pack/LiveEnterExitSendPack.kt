package cn.com.dratavo.a_common.socket.pack

import com.dratavo.socketmodule.netty.SocketEventType
import com.dratavo.socketmodule.pack.BaseSendPack

/**
 * 进入(key 70001)/退出(key 70003)直播分组
 */
class LiveEnterExitSendPack(var socketGroupId: String, isEnter: Boolean) : BaseSendPack(
    if (isEnter) SocketEventType.KEY_APP_ENTER_LIVE else SocketEventType.KEY_APP_EXIT_LIVE
)
