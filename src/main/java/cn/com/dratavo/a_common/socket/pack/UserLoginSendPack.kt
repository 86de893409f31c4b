/*
 * Socket login packet with the cached user's id and the session id as token, read at construction
 * and empty when no user is cached.
 */
package cn.com.dratavo.a_common.socket.pack

import cn.com.dratavo.a_common.app.util.CacheUtil
import com.dratavo.socketmodule.netty.SocketEventType
import com.dratavo.socketmodule.pack.BaseSendPack

/**
 * 用户登录包(key 8)，服务端以 key 9 应答
 */
class UserLoginSendPack : BaseSendPack(SocketEventType.EVENT_TYPE_USER_LOGIN) {
    var userId: String = CacheUtil.getUser()?.userId ?: ""
    var token: String = CacheUtil.getUser()?.jsessionid ?: ""
}
