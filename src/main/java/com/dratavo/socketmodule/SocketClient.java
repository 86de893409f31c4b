/*
 * A process-wide Netty TCP client. The public connect stores the address and builds a Bootstrap on
 * a one-thread connect pool, using the shared channel initializer. The private connect then opens
 * the channel and, on failure, schedules retries with growing delays on the event loop group. On
 * success it creates a one-thread send pool, sends the connect message and marks the state
 * connected; sendPacket queues strings on that pool only while connected. disconnect writes a
 * closing message and clears the stored address before disconnectInner shuts down the group, both
 * pools and the channel.
 */
package com.dratavo.socketmodule;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dratavo.socketmodule.bean.EventTypeBean;
import com.dratavo.socketmodule.callback.StatusCallBack;
import com.dratavo.socketmodule.config.SocketConfig;
import com.dratavo.socketmodule.handler.AbsMessageHandler;
import com.dratavo.socketmodule.handler.NettySocketClientHandler;
import com.dratavo.socketmodule.runnable.ConnectRunnable;
import com.dratavo.socketmodule.runnable.SendRunnable;
import com.dratavo.socketmodule.util.SocketLogUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SocketClient {

    /**
     * Holder idiom: the instance is created on the first getInstance call, lazily and
     * thread-safely under the JVM's class initialization rules.
     */
    private static class SingletonHolder {
        private static SocketClient instance = new SocketClient();
    }

    /***
     * 通道
     */
    private Channel channel;
    /***
     * 发送的线程池
     */
    private ExecutorService sendPool;
    /***
     * 连接的线程池
     */
    private ExecutorService connectPool;
    /***
     * 连接实例
     */
    private Bootstrap bootstrap;
    /***
     * 线程池
     */
    private EventLoopGroup group;
    /***
     * 业务处理类
     */
    private Class<? extends AbsMessageHandler> logicClass;

    /**
     * The channel initializer instantiates this class for each new channel, so set it before
     * connecting.
     */
    public void setLogicClass(Class<? extends AbsMessageHandler> logicClass) {
        this.logicClass = logicClass;
    }

    /***
     * 是否可以重连
     */
    public volatile boolean canReConnect = true;
    /***
     * ip
     */
    private String ip;
    /***
     * 端口
     */
    private int port;
    /***
     * 连接线程
     */
    private ConnectRunnable connectRunnable;
    /***
     * 状态
     */
    public int socketStatus;
    /***
     * 状态回调
     */
    private StatusCallBack statusCallBack;


    /***
     * 单例模式
     */
    private SocketClient() {
        //初始化状态
        statusChange(SocketConfig.OFFLINE_TYPE);
    }

    public static SocketClient getInstance() {
        return SocketClient.SingletonHolder.instance;
    }

    /***
     * 连接SOCKET
     * @param ip
     * @param port
     */
    public synchronized void connect(String ip, int port) {
        // Only the connected state blocks a call; while offline or reconnecting, a call starts a
        // fresh attempt.
        if (socketStatus == SocketConfig.CONNECT_TYPE || TextUtils.isEmpty(ip) || port == 0) {
            SocketLogUtils.log("已有连接" + ip + ":" + port);
            return;
        }
        this.ip = ip;
        this.port = port;

        // Any earlier connect thread is interrupted and replaced, so a single-thread pool serves
        // the newest attempt.
        if (connectPool != null) {
            connectPool.shutdownNow();
        }
        connectPool = Executors.newFixedThreadPool(1);
        //开始连接
        try {
            group = new NioEventLoopGroup();// 客户端接收服务端TCP连接 // 处理IO事件
            connectRunnable = new ConnectRunnable(ip, port) {
                @Override
                public void run() {
                    // Sets a 5000 ms connect timeout, enables keepalive and disables Nagle; the
                    // shared initializer builds each channel's pipeline.
                    bootstrap = new Bootstrap();//netty启动的相关的配置
                    bootstrap.group(group)
                            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                            .option(ChannelOption.SO_KEEPALIVE, true)
                            .option(ChannelOption.TCP_NODELAY, true)
                            .channel(NioSocketChannel.class)
                            .handler(NettySocketClientHandler.getInstance());

                    // Starts the retrying connection with RETRY_COUNT (5) retries left.
                    connect(ip, port, SocketConfig.RETRY_COUNT);// 重试5次
                }
            };
            if (connectPool.isShutdown() == false) {
                connectPool.execute(connectRunnable);
            }

        } catch (Exception e) {
            SocketLogUtils.log("连接异常--->" + e.getMessage());
        }

    }

    /***
     * 递归连接
     * @param ip
     * @param port
     * @param oddRetry
     */
    private synchronized void connect(final String ip, final int port, final int oddRetry) {
        try {
            // The send pool of any previous channel is stopped before a new attempt; a new one is
            // created only after success.
            if (sendPool != null) {
                sendPool.shutdownNow();
            }
            // sync() blocks until the attempt succeeds, fails or times out, and rethrows a failure
            // into the catch below; the retry decision is made in the listener.
            channel = bootstrap.connect(ip, port).addListener(new GenericFutureListener<Future<? super Void>>() {
                @Override
                public void operationComplete(Future<? super Void> future) throws Exception {
                    if (future.isSuccess()) {
                        SocketLogUtils.log("连接成功!" + "-ip--" + ip + "--port--" + port + SocketConfig.CONNECT_SUCCESS);
                        // Must exist before notifyConnected, which queues the connect message on
                        // it.
                        sendPool = Executors.newFixedThreadPool(1);
                        channel = ((ChannelFuture) future).channel();
                        //发送连接成功消息
                        notifyConnected();
                        getInstance().setReconnectStatus(true);//设置连接状态为可重连
                        statusChange(SocketConfig.CONNECT_TYPE);
                    } else {
                        // A zero count means the last retry has failed, so the client goes offline
                        // and tells the callback.
                        if (oddRetry == 0) {
                            statusChange(SocketConfig.OFFLINE_TYPE);
                            if (statusCallBack != null)
                                statusCallBack.ReConnectFail();

                            SocketLogUtils.log("重试次数已用完，放弃连接--ip--" + ip + "--port--" + port);
                        } else {
                            statusChange(SocketConfig.RECONNECT_NOW_TYPE);
                            // 第几次重连
                            int order = SocketConfig.RETRY_COUNT - oddRetry + 1;
                            // 本次重连的间隔(秒)
                            int delay = order * 2;

                            // The retry runs on a thread of the bootstrap's group, not on the
                            // connect pool.
                            bootstrap.config().group().schedule(new Runnable() {
                                @Override
                                public void run() {
                                    SocketLogUtils.log("尝试重连--ip--" + ip + "--port--" + port);
                                    connect(ip, port, oddRetry - 1);
                                }
                            }, delay, TimeUnit.SECONDS);

                        }
                    }
                }
            }).sync().channel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 通知已经连接了
     */
    private void notifyConnected() {
        // An empty configured message means a Gson-serialized EventTypeBean of type 2 with empty
        // text is sent instead.
        if (SocketConfig.CONNECT_SUCCESS.isEmpty()) {
            sendPool.execute(new SendRunnable(channel, new Gson().toJson(new EventTypeBean(2,""))));
        } else {
            sendPool.execute(new SendRunnable(channel, SocketConfig.CONNECT_SUCCESS));
        }
    }


    /***
     * 发送消息
     * @param mes
     */
    public synchronized void sendPacket(final String mes) {
        // Messages are dropped, not queued, unless the client is connected and has a channel.
        if (socketStatus != SocketConfig.CONNECT_TYPE || channel == null) {
            return;
        }
        // The pool may already be stopped by disconnectInner or by a new connect attempt.
        if (sendPool != null && !sendPool.isShutdown()) {
            sendPool.execute(new SendRunnable(channel, mes));

            Log.e(SocketConfig.TAG, "进来发送了");
        }
    }


    /***
     * 内部断开
     */
    public synchronized void disconnectInner() {
        // shutdownGracefully lets the event loop finish pending work before it stops.
        if (group != null) {
            group.shutdownGracefully();
        }

        //发送线程
        if (sendPool != null) {
            sendPool.shutdownNow();
        }

        //连接线程
        if (connectPool != null) {
            connectPool.shutdownNow();
        }

        // Nulling the channel afterwards makes sendPacket and disconnect's writer threads return
        // early.
        statusChange(SocketConfig.OFFLINE_TYPE);

        SocketLogUtils.log("e");
        channel = null;
    }


    /***
     * 主动断开连接
     */
    public synchronized void disconnect() {
        SocketLogUtils.log("主动断开,DISCONNECT" + SocketConfig.DISCONNECT);
        try {
            if (sendPool != null) {
                // An empty configured message means a Gson-serialized EventTypeBean of type 3 is
                // written instead.
                if (SocketConfig.DISCONNECT.isEmpty()) {
                    // The write runs on a new thread so the caller does not wait; clearing the
                    // address first makes a later reConnectWithDelay a no-op.
                    new Thread() {
                        @Override
                        public void run() {
                            if (channel == null) {
                                return;
                            }
                            channel.writeAndFlush(new Gson().toJson(new EventTypeBean(3, "")));
                            clearIPAndPort();
                            disconnectInner();
                        }
                    }.start();
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            if (channel == null) {
                                return;
                            }
                            channel.writeAndFlush(SocketConfig.DISCONNECT);
                            clearIPAndPort();
                            disconnectInner();
                        }
                    }.start();
                }
            } else {
                // sendPool is created only after the first successful connection, so before that
                // nothing is written and the client is torn down directly.
                SocketLogUtils.log("3");
                clearIPAndPort();
                disconnectInner();

            }
        } catch (Exception e) {
            SocketLogUtils.log("4");
            SocketLogUtils.log(e.getMessage().toString());
        }
    }


    /***
     * 重连
     */
    public void reConnectWithDelay() {
        // No address is stored before any connect or after clearIPAndPort, so nothing happens.
        if (TextUtils.isEmpty(ip) || port == 0) {
            return;
        }


        //断开连接
        disconnectInner();

        //设置状态
        statusChange(SocketConfig.RECONNECT_NOW_TYPE);

        //延时
        try {
            // This blocks the caller for RECONNECT_WAIT_TIME (6000 ms), since the method is not
            // run on a pool.
            Thread.sleep(SocketConfig.RECONNECT_WAIT_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The status is now reconnecting rather than connected, so connect's guard lets this
        // through.
        connect(ip, port);
    }

    /***
     * 获取处理消息的类
     * @return
     */
    public Class<? extends AbsMessageHandler> getLogicClass() {
        return logicClass;
    }

    public void setStatusCallBack(StatusCallBack statusCallBack) {
        this.statusCallBack = statusCallBack;
    }

    public StatusCallBack getStatusCallBack() {
        return statusCallBack;
    }

    /***
     * 状态变化
     * @param newStatus
     */
    private void statusChange(@SocketConfig.SocketStatusType int newStatus) {
        //判断一下
        if (newStatus == socketStatus) {
            // Repeated values are ignored, so the callback fires only on real transitions.
            return;
        }

        // Logs the old status, because the assignment comes after.
        SocketLogUtils.log("当前状态zzz" + socketStatus);

        socketStatus = newStatus;

        if (statusCallBack != null) {
            statusCallBack.changeStatus(socketStatus);
        }

    }

    public synchronized void setReconnectStatus(boolean canReConnect) {
        this.canReConnect = canReConnect;
    }

    /**
     * An empty ip and port 0 are the no-address markers that connect and reConnectWithDelay test
     * for.
     */
    private void clearIPAndPort() {
        ip = "";
        port = 0;
        setReconnectStatus(false);
    }
}
