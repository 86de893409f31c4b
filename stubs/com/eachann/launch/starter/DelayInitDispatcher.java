// Stand-in for the launch starter's DelayInitDispatcher (com.eachann.launch): runs its tasks one by one on the main thread when the main looper is idle.
package com.eachann.launch.starter;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import com.eachann.launch.starter.task.Task;

import java.util.LinkedList;
import java.util.Queue;

public class DelayInitDispatcher {

    private final Queue<Task> mDelayTasks = new LinkedList<>();

    private final MessageQueue.IdleHandler mIdleHandler = () -> {
        Task task = mDelayTasks.poll();
        if (task != null) task.run();
        return !mDelayTasks.isEmpty();
    };

    public DelayInitDispatcher addTask(Task task) {
        mDelayTasks.add(task);
        return this;
    }

    public void start() {
        Looper.getMainLooper().getQueue().addIdleHandler(mIdleHandler);
        // an empty message, so a looper that is already idle passes through idle again
        new Handler(Looper.getMainLooper()).post(() -> { });
    }
}
