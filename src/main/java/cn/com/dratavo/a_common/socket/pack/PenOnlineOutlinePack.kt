package cn.com.dratavo.a_common.socket.pack

import com.dratavo.socketmodule.netty.SocketEventType
import com.dratavo.socketmodule.pack.BaseSendPack

/**
 * 笔上线(key 2，服务端以 key 7 应答)/笔下线(key 3)包
 */
class PenOnlineOutlinePack(var mac: String, isOnline: Boolean) : BaseSendPack(
    if (isOnline) SocketEventType.EVENT_TYPE_PEN_ONLINE else SocketEventType.EVENT_TYPE_PEN_OUTLINE
)
