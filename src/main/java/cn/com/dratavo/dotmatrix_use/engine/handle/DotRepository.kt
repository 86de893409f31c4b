/*
 * Buffers incoming pen points in one bounded FIFO queue per resource page, so a consumer can poll
 * them page by page and check whether any remain. setPoints fills the queues, getPoint drains
 * them, and the isEmpty and getSize members report what is left.
 */
package cn.com.dratavo.dotmatrix_use.engine.handle

import cn.com.melvonex.dotmatrixpensdk.info.PointInfo
import java.util.concurrent.LinkedBlockingQueue

class DotRepository {
    @Volatile
    var flag = true
    private var blockingQueueSize = 100000

    private val TAG: String = "DotReceiverHelper"
    var queueMap = HashMap<String, LinkedBlockingQueue<PointInfo>>()
    fun setPoints(pointInfoList: ArrayList<PointInfo>) {
        for (pointInfo in pointInfoList) {
            // Points with cmd 4 are dropped, and the others go to their page's queue, which is
            // created on first use.
            if (pointInfo.cmd != 4) {
                if (queueMap[pointInfo.resourcePage] == null) {
                    queueMap[pointInfo.resourcePage] = queue
                }
                queueMap[pointInfo.resourcePage]?.offer(pointInfo)
            }
        }
    }

    /**
     * Each read of this getter builds a new queue of capacity 100000, and offer on a full queue
     * returns false, so the point is not stored.
     */
    private val queue: LinkedBlockingQueue<PointInfo>
        get() = LinkedBlockingQueue<PointInfo>(blockingQueueSize)

    fun getPoint(sourcePage: String): PointInfo? {
        // Returns null for an unknown page or an empty queue.
        return queueMap[sourcePage]?.poll()
    }


    val isEmpty: Boolean
        /**
         * 所有队列都为空时，才返回true
         */
        get() {
            if (queueMap != null) {
                for ((_, value) in queueMap) {
                    if (value.size != 0) {
                        return false
                    }
                }
            }
            return true
        }

    /**
     * 如果断笔队列中的所有点都转换完毕了，则返回true；否则返回false
     */
    fun isEmpty(currentResourcePage: String): Boolean {
        var queue = queueMap.get(currentResourcePage)
        if (queue == null || queue.size <= 0) {
            return true
        } else {
            return false
        }
    }

    fun getSize(currentSourcePage: String): Int {
        var queue = queueMap.get(currentSourcePage)
        if (queue == null) {
            return 0
        } else {
            var size = queue.size
            return size
        }
    }

    companion object {
        val INSTANCE: DotRepository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DotRepository()
        }
    }
}
