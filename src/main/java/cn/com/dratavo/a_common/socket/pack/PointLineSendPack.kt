/*
 * Socket stroke packet for one pen; the page fields stay -1 until set.
 */
package cn.com.dratavo.a_common.socket.pack

import cn.com.dratavo.a_common.app.util.CacheUtil
import com.dratavo.socketmodule.netty.SocketEventType
import com.dratavo.socketmodule.pack.BaseSendPack
import java.util.concurrent.atomic.AtomicInteger

/**
 * 笔迹包(key 1)：同一用户、同一支笔、同一页的点，服务端按 msgId 以 key 5 应答
 * page 为 "segment.shelf.book.pageIndex"
 */
class PointLineSendPack(var mac: String) : BaseSendPack(SocketEventType.EVENT_TYPE_POINT) {
    var userId: String = CacheUtil.getUser()?.userId ?: ""
    var segment: Int = -1
    var shelf: Int = -1
    var book: Int = -1
    var pageIndex: Int = -1
    var pointList: ArrayList<PointLineSendPackPoint> = ArrayList()

    init {
        // The msgId is the time in ms followed by a process-wide counter: 1000 ms and counter 7
        // give "10007". The counter separates packets built in the same millisecond.
        msgId = "${System.currentTimeMillis()}${COUNTER.getAndIncrement()}"
    }

    /**
     * An inner class, so each point is created through a packet instance.
     */
    inner class PointLineSendPackPoint(var x: Int, var y: Int, var cmd: Int)

    companion object {
        private val COUNTER = AtomicInteger()
    }
}
