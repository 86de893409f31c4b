/*
 * Runs socket work on two lazily built single-thread pools, one for connecting and one for other
 * jobs, reached through one shared instance. Each pool runs its tasks one at a time in submit
 * order; a destroy call stops the pool, and the next exec call builds a fresh one.
 */
package com.dratavo.socketmodule.runnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * socket任务执行
 */
public class ServiceFactory {

    /**实例*/
    private static ServiceFactory INSTANCE = new ServiceFactory();
    /**连接socket线程池*/
    private ExecutorService connectPool;
    /**执行工作线程池*/
    private ExecutorService workPool;

    public static ServiceFactory get(){
        synchronized(ServiceFactory.class){
            if(INSTANCE == null){
                synchronized(ServiceFactory.class){
                    if(INSTANCE == null){
                        INSTANCE = new ServiceFactory();
                    }
                }
            }
            return INSTANCE;
        }
    }

    public void execConnectTask(Runnable runnable){
        if(connectPool == null){
            destroyConnectPool();
            connectPool = Executors.newFixedThreadPool(1);
        }
        connectPool.execute(runnable);
    }

    public void execWorkTask(Runnable runnable){
        if(workPool == null){
            destroyWorkPool();
            workPool = Executors.newFixedThreadPool(1);
        }
        workPool.execute(runnable);
    }

    public synchronized void destroyConnectPool(){
        if(connectPool != null){
            try {
                // shutdownNow interrupts the running task and drops queued ones, so work already
                // submitted may never run.
                connectPool.shutdownNow();
            } catch (Throwable e) {
                e.printStackTrace();
            }finally {
                // Clearing the field in finally lets the next execConnectTask create a new pool
                // even if shutdown threw.
                connectPool = null;
            }
        }
    }

    public synchronized void destroyWorkPool(){
        if(workPool != null) {
            try {
                workPool.shutdownNow();
            } catch (Throwable e) {
                e.printStackTrace();
            }finally {
                workPool = null;
            }
        }
    }

}
