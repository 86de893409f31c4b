/*
 * Base for connection tasks: ip and port are fixed at construction for the subclass's run() to
 * read.
 */
package com.dratavo.socketmodule.runnable;

/**
 * 连接任务，记录要连接的 ip 和端口
 */
public abstract class ConnectRunnable implements Runnable {
    protected final String ip;
    protected final int port;

    public ConnectRunnable(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }
}
