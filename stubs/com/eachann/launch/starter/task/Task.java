// Stand-in for the launch starter's Task (com.eachann.launch): one start-up job; runs on a worker thread unless runOnMainThread().
package com.eachann.launch.starter.task;

import android.content.Context;

import com.eachann.launch.starter.TaskDispatcher;

public abstract class Task {

    protected Context mContext = TaskDispatcher.getContext();

    public abstract void run();

    /** true: run on the main thread during TaskDispatcher.start(). */
    public boolean runOnMainThread() {
        return false;
    }

    /** true: TaskDispatcher.await() waits for this (worker-thread) task. */
    public boolean needWait() {
        return false;
    }
}
