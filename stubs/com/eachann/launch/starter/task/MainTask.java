// Stand-in for the launch starter's MainTask (com.eachann.launch): a start-up job that runs on the main thread.
package com.eachann.launch.starter.task;

public abstract class MainTask extends Task {

    @Override
    public final boolean runOnMainThread() {
        return true;
    }
}
