/*
 * Keeps the same per-resourcePage point queues as DotRepository, but every public method is
 * synchronized on the repository instance. Map lookups and the queue's offer, poll and drainTo
 * therefore all run under one lock, and a batch from setPoints is never interleaved with a read.
 * INSTANCE is a separate singleton with its own map, so points stored here are not visible through
 * DotRepository.
 */
package cn.com.dratavo.a_common.dmpen.utils

import cn.com.melvonex.dmpenserversdk.info.PointInfo

import com.dratavo.socketmodule.util.SocketLogUtils

import java.util.concurrent.LinkedBlockingQueue

/**
 * Des:存放点的阻塞队列，以及点位的开关
 */
class DotRepositoryLive {
    private val TAG = "DotReceiverHelper"

    //线程是否可运行
    @Volatile
    var flag = true
    private val blockingQueueSize = 100000

    /**
     * 每个页面的点位容器
     * String：每个页面的resourcePage
     */
    private var queueMap = hashMapOf<String, LinkedBlockingQueue<PointInfo>>()

    //单例模式
    companion object {
        val INSTANCE: DotRepositoryLive by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DotRepositoryLive()
        }
    }

    /**
     * 清空缓存的点
     * @param sourcePage 来源页面，为空则表示全部点要清除
     */
    @Synchronized
    fun clear(sourcePage: String = "") {
        try {
            if (sourcePage.isNotEmpty()) {
                queueMap[sourcePage]?.clear()
            } else {
                queueMap.clear()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 缓存点
     */
    @Synchronized
    fun setPoints(pointInfoList: ArrayList<PointInfo>){
        for (pointInfo in pointInfoList){
            // Same cmd filter as DotRepository: values from 4 up are not queued.
            if(pointInfo.cmd >= 4){
                continue
            }
            val sourcePage = pointInfo.resourcePage
            if (queueMap[sourcePage] == null) {
                queueMap[sourcePage] = LinkedBlockingQueue(blockingQueueSize)
            }
            // offer drops the point once this page already holds 100000.
            queueMap[sourcePage]?.offer(pointInfo)
        }
    }

    /**
     * 获取点
     */
    @Synchronized
    fun getPoint(sourcePage: String) = queueMap[sourcePage]?.poll()

    /**
     * 获取一个新的点位容器
     */
    @Synchronized
    fun getPointList(sourcePage: String): ArrayList<PointInfo> {
        val pointList = arrayListOf<PointInfo>()
        queueMap[sourcePage]?.drainTo(pointList)
        return pointList
    }

    /**
     * 是否为空
     */
    @Synchronized
    fun isEmpty(sourcePage: String): Boolean {
        // True for a page that was never filled, for one whose queue was removed with the whole
        // map, and for one that has been emptied.
        return queueMap[sourcePage] == null || queueMap[sourcePage]?.size == 0
    }

    /**
     * 打印hashmap
     */
    @Synchronized
    fun printMapSize() {
        // Logging happens while the lock is held, so writers wait until the log call returns.
        val stringBuffer = StringBuffer("DotRepository.printMapSize-->${queueMap.size}个queueMap，包含的点分别为")
        for (entry in queueMap.entries) {
            stringBuffer.append("【").append(entry.value.size).append("】")
        }
        SocketLogUtils.log(stringBuffer.toString())
    }
}
