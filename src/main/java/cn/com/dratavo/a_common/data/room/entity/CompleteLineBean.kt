/*
 * Holds one pen stroke's points and page location, with userId defaulting to the cached user or an
 * empty string, and msgId defaulting to a counter value followed by the current time in
 * milliseconds.
 */
package cn.com.dratavo.a_common.data.room.entity

import cn.com.melvonex.dotmatrixpensdk.info.PointInfo
import cn.com.dratavo.a_common.app.util.CacheUtil
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared by every instance in the process, so beans made in the same millisecond still get
 * different counter prefixes.
 */
private val msgIdCounter = AtomicInteger()

data class CompleteLineBean(
    var pointList: ArrayList<PointInfo> = ArrayList(),
    var pageIndex: Int = -1,
    var book: Int = -1,
    var shelf: Int = -1,
    var segment: Int = -1,
    var sieral_num: String = "",
    var userId: String = CacheUtil.getUser()?.userId ?: "",
    var eventType: Int = 1,
    var userType: Int = 1,
    var msgId: String = "${msgIdCounter.getAndIncrement()}${System.currentTimeMillis()}"
)
