/*
 * Holds one shared ThreadPoolExecutor that callers reach through the lazily built INSTANCE, so
 * every call to execute and remove goes to the same pool. Both methods ignore a null Runnable.
 * Tasks wait in an unbounded LinkedBlockingQueue and idle threads are kept for one minute.
 */
package cn.com.dratavo.a_common.dmpen.utils

import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Sizes come from the processor count: with 4 processors corePoolSize is 4 * 2 + 1 = 9 and
 * maximumPoolSize is 18.
 */
class ThreadPoolManager {
    //核心线程数
    private var corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1
    // 最大线程数
    private var maximumPoolSize = corePoolSize * 2
    // 非核心线程超过时间没有接受新任务，这个非核心线程就会被回收
    private val keepAliveTime: Long = 1
    //keepAliveTime 的单位
    private val unit = TimeUnit.MINUTES

    //线程池
    private var executor: ThreadPoolExecutor? = ThreadPoolExecutor(
        // 核心线程数
        corePoolSize,
        // 最大线程
        maximumPoolSize,
        // 维持时间
        keepAliveTime,
        // 时间单元
        unit,
        // 线程队列
        LinkedBlockingQueue<Runnable>(),
        // 线程工厂（给线程取名字）
        Executors.defaultThreadFactory(),
        // 拒绝策略
        ThreadPoolExecutor.AbortPolicy()
    )

    fun execute(runnable: Runnable?) {
        if (runnable == null) {
            return
        }
        executor?.execute(runnable)
    }

    /**
     * ThreadPoolExecutor.remove only takes out a task still waiting in the queue; a task already
     * running is left alone.
     */
    fun remove(runnable: Runnable?) {
        if (runnable == null) {
            return
        }
        executor?.remove(runnable)
    }

    companion object {
        //线程池单例
        val INSTANCE: ThreadPoolManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ThreadPoolManager()
        }
    }
}
