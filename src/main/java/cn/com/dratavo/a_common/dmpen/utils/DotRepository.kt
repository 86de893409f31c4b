/*
 * Buffers incoming pen points in one bounded queue per resourcePage, so a producer can add them in
 * batches while consumers take them out page by page. Lookups and changes of the map hold the
 * map's monitor. offer, poll and drainTo on an individual queue rely on LinkedBlockingQueue's own
 * locking, because getPoint and getPointList release the map lock before they touch the queue.
 * INSTANCE gives one shared repository, created on first access.
 */
package cn.com.dratavo.a_common.dmpen.utils

import cn.com.melvonex.dmpenserversdk.info.PointInfo

import com.dratavo.socketmodule.util.SocketLogUtils

import java.util.concurrent.LinkedBlockingQueue

class DotRepository {
    private val TAG = "DotReceiverHelper"

    //线程是否可运行
    @Volatile
    var flag = true
    /**
     * When a page queue holds this many points, offer returns false and further points for that
     * page are dropped.
     */
    private val blockingQueueSize = 100000

    /**
     * The map is a plain HashMap, while each queue is a LinkedBlockingQueue. Every access to the
     * map is synchronized on the map itself.
     */
    private var queueMap = hashMapOf<String, LinkedBlockingQueue<PointInfo>>()

    //单例模式
    companion object {
        val INSTANCE: DotRepository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DotRepository()
        }
    }

    /**
     * 清空缓存的点
     * @param sourcePage 来源页面，为空则表示全部点要清除
     */
    fun clear(sourcePage: String = "") {
        try {
            synchronized(queueMap) {
                if (sourcePage.isNotEmpty()) {
                    // Clearing one page empties its queue but keeps the queue in the map, while
                    // the other branch discards every queue.
                    queueMap[sourcePage]?.clear()
                } else {
                    queueMap.clear()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 缓存点
     */
    fun setPoints(pointInfoList: ArrayList<PointInfo>){
        for (pointInfo in pointInfoList){
            // Points with a cmd of 4 or more are skipped and never stored.
            if(pointInfo.cmd >= 4){
                continue
            }
            val sourcePage = pointInfo.resourcePage
            synchronized(queueMap) {
                if (queueMap[sourcePage] == null) {
                    // Queues are created on the first point of a page, inside the lock, so two
                    // writers cannot replace each other's queue.
                    queueMap[sourcePage] = LinkedBlockingQueue(blockingQueueSize)
                }
                queueMap[sourcePage]?.offer(pointInfo)
            }
        }
    }

    /**
     * 获取点
     */
    fun getPoint(sourcePage: String) = synchronized(queueMap) { queueMap[sourcePage] }?.poll()

    /**
     * 获取一个新的点位容器
     */
    fun getPointList(sourcePage: String): ArrayList<PointInfo> {
        val pointList = arrayListOf<PointInfo>()
        // drainTo moves every point currently queued, oldest first; a page with no queue yields an
        // empty list.
        synchronized(queueMap) { queueMap[sourcePage] }?.drainTo(pointList)
        return pointList
    }

    /**
     * 是否为空
     */
    fun isEmpty(sourcePage: String): Boolean {
        return synchronized(queueMap) { queueMap[sourcePage] == null || queueMap[sourcePage]?.size == 0 }
    }

    /**
     * 打印hashmap
     */
    fun printMapSize() {
        val stringBuffer = StringBuffer()
        synchronized(queueMap) {
            stringBuffer.append("DotRepository.printMapSize-->${queueMap.size}个queueMap，包含的点分别为")
            for (entry in queueMap.entries) {
                stringBuffer.append("【").append(entry.value.size).append("】")
            }
        }
        SocketLogUtils.log(stringBuffer.toString())
    }
}
