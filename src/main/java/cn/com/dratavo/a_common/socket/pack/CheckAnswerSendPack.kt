/*
 * Socket packet asking for an answer check. It carries the pen MAC, print id, course id and the
 * cached user id, which is empty when no user is cached.
 */
package cn.com.dratavo.a_common.socket.pack

import cn.com.dratavo.a_common.app.util.CacheUtil
import com.dratavo.socketmodule.netty.SocketEventType
import com.dratavo.socketmodule.pack.BaseSendPack

/**
 * 请求服务端批改作答(key 201)，服务端以 key 202 返回结果
 */
class CheckAnswerSendPack(var mac: String, var printId: String, var submitCourseId: String) :
    BaseSendPack(SocketEventType.EVENT_TYPE_CHECK_ANSWER) {
    var userId: String = CacheUtil.getUser()?.userId ?: ""
}
