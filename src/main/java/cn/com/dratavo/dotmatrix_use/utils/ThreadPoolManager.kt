/*
 * Runs Runnables on one shared ThreadPoolExecutor reached through INSTANCE, which is created
 * lazily under a lock so every caller gets the same pool. execute queues work, and remove takes
 * back a task that is still queued; both ignore null.
 */
package cn.com.dratavo.dotmatrix_use.utils

import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ThreadPoolManager {
    private val keepAliveTime = 1L
    private val unit = TimeUnit.MINUTES
    /**
     * Core size is twice the processor count plus one, so 4 cores give 9 core threads and a
     * maximum of 18.
     */
    private var corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1
    private var maximumPoolSize = corePoolSize * 2
    private var executor: ThreadPoolExecutor? = ThreadPoolExecutor(
        corePoolSize,
        maximumPoolSize,
        keepAliveTime,
        unit,
        LinkedBlockingQueue(),
        Executors.defaultThreadFactory(),
        ThreadPoolExecutor.AbortPolicy()
    )

    fun execute(runnable: Runnable?) {
        if (runnable == null) return
        executor?.execute(runnable)
    }

    fun remove(runnable: Runnable?) {
        if (runnable == null) return
        executor?.remove(runnable)
    }

    companion object {
        val INSTANCE: ThreadPoolManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ThreadPoolManager()
        }
    }
}
