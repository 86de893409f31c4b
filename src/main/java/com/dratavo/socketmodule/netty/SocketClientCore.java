/*
 * Keeps one Netty TCP client connection for the whole app behind a lazily created singleton. The
 * public connect records the target host and port, tears down anything left over, and hands the
 * attempt to the connect pool. The synchronized three-argument connect then retries failed
 * attempts on the bootstrap's event loop group, waiting longer each time. Every state change goes
 * through changeStatus, which forwards it to the stored SocketCallback. After a successful
 * connect, reConnect closes everything and starts one new cycle. sendPacket records each JSON
 * packet in TcpBus and sends it from the work pool on the current channel.
 */
package com.dratavo.socketmodule.netty;

import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.dratavo.socketmodule.handler.DecoderHandler;
import com.dratavo.socketmodule.handler.EncoderHandler;
import com.dratavo.socketmodule.handler.HeartBeatHandler;
import com.dratavo.socketmodule.handler.ReceiveHandler;
import com.dratavo.socketmodule.handler.SpaceHandler;
import com.dratavo.socketmodule.handler.UnPackHandler;
import com.dratavo.socketmodule.runnable.SendRunnable;
import com.dratavo.socketmodule.runnable.ServiceFactory;
import com.dratavo.socketmodule.runnable.TcpBus;
import com.dratavo.socketmodule.util.SocketLogUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.TimeUnit;

/**
 * Description: 管理 socket 操作
 */
public class SocketClientCore {
    /**
     * The JVM initializes this holder class only when getInstance first reads it, which creates
     * the single instance lazily.
     */
    private static class SingletonHolder {
        private static SocketClientCore instance = new SocketClientCore();
    }

    public static SocketClientCore getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 是否已登录
     */
    private boolean userLogin;

    public boolean isUserLogin() {
        return userLogin;
    }

    public void setUserLogin(boolean userLogin) {
        this.userLogin = userLogin;
    }

    private Channel channel;
    private Bootstrap bootstrap;
    private String ip;
    private int port;
    /**
     * Set true only when a connect succeeds; reConnect and disconnect clear it. So each successful
     * connection allows at most one automatic reconnect cycle.
     */
    public volatile boolean canReConnect;

    /**
     * 连接状态：-1 无，0 初始化，1 连接中，2 已连接，3 暂停，4 断开，5 重试中
     */
    public int socketStatus = -1;



    /**
     * Returns early if the same target still has an active channel, or if the status is 2, 1 or 5.
     * A null ip makes equals throw; the catch only logs it, and the private connect later rejects
     * the empty target.
     */
    public void connect(String ip, int port, SocketCallback socketCallback) {
        //如果ip和port和上一次连接的一样，且有连接成功的，或正在连接的，则不做任何处理
        try {
            if (ip.equals(this.ip) && port == this.port) {
                if (hasChannelActive()) {
                    SocketLogUtils.log("不需要重连Socket，已有成功的" + ip + ":" + port);
                    return;
                }
            }
            if (socketStatus == 2) {
                SocketLogUtils.log("不需要连接，已有成功的" + ip + ":" + port);
                return;
            } else if (socketStatus == 1) {
                SocketLogUtils.log("不需要连接，已有正在进行的" + ip + ":" + port);
                return;
            } else if (socketStatus == 5) {
                SocketLogUtils.log("不需要连接，已有正在重试的" + ip + ":" + port);
                return;
            }
        } catch (Exception e) {
            SocketLogUtils.log("判断ip和port异常");
        }
        //断开连接，并且初始化访问状态
        disconnect(true);
        // The target is stored after disconnect(true) because disconnect resets ip to "" and port
        // to 0.
        this.ip = ip;
        this.port = port;
        this.socketCallback = socketCallback;
        SocketLogUtils.log("初始化Socket");
        changeStatus(0);
        connect(false);
    }

    /**
     * Waits RECONNECT_WAIT_TIME on the calling thread before queuing the attempt, so a caller of
     * reConnect is blocked for that time.
     */
    private void connect(boolean isReConnect) {
        if (TextUtils.isEmpty(ip) || port == 0) {
            SocketLogUtils.log("ip或port为空" + ip + ":" + port);
            return;
        }
        //重连的时候，需要延迟连接
        if (isReConnect) {
            SocketLogUtils.log("连接异常，等待重连（3000毫秒后）");
            changeStatus(5);
            try {
                Thread.sleep(SocketConfig.RECONNECT_WAIT_TIME);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ServiceFactory.get().execConnectTask(() -> {
            try {
                // A first connect always builds a new bootstrap; a reconnect reuses the existing
                // one when present and its group is still running.
                if (!isReConnect || bootstrap == null || bootstrap.config().group().isShuttingDown()) {
                    initBootstrap();
                }
                connect(ip, port, SocketConfig.RECONNECT_RETRY_COUNT);
            } catch (Exception e) {
                e.printStackTrace();
                SocketLogUtils.log(e.getMessage());
            }

        });
    }

    /**
     * Shuts down any previous event loop group before creating a new one. Each new channel gets
     * these handlers in this order. Netty passes inbound data head to tail and outbound writes
     * tail to head, so reordering them changes what each handler receives.
     */
    private void initBootstrap() {
        if (bootstrap != null && bootstrap.config().group() != null) {
            bootstrap.config().group().shutdownGracefully();
        }
        NioEventLoopGroup group = new NioEventLoopGroup();
        bootstrap = new Bootstrap().channel(NioSocketChannel.class).
                group(group)
                .option(ChannelOption.SO_KEEPALIVE, true)//当设置该选项以后，如果在两小时内没有数据的通信时，TCP会自动发送一个活动探测数据报文。(Heart beat)
                .option(ChannelOption.TCP_NODELAY, true)//减少小包发送的延时。(Reduce the packet delay chatter)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, SocketConfig.TIMEOUT_CONNECT)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {
                        ChannelPipeline pipeline = ch.pipeline();
                        pipeline.addLast(new SpaceHandler());
                        pipeline.addLast("framer", new UnPackHandler());
                        pipeline.addLast(new DecoderHandler());
                        pipeline.addLast(new ReceiveHandler());
                        pipeline.addLast(new EncoderHandler());
                        pipeline.addLast(new HeartBeatHandler());
                    }
                });
    }

    /**
     * 建立连接
     *
     * @param ip   ip
     * @param port 端口
     */
    private synchronized void connect(String ip, int port, int retryCount) {
        // Statuses 2 and 1 stop a duplicate attempt, but 5 does not, so the retries scheduled
        // below can run. The method is synchronized, and sync() holds that lock until the attempt
        // completes.
        try {
            if (socketStatus == 2) {
                SocketLogUtils.log("不需要连接，已有成功的" + ip + ":" + port);
                return;
            } else if (socketStatus == 1) {
                SocketLogUtils.log("不需要连接，已有正在进行的" + ip + ":" + port);
                return;
            }
            SocketLogUtils.log("开始连接" + ip + ":" + port);
            checkNetworkError();
            changeStatus(1);
            channel = bootstrap
                    .connect(ip, port)
                    .addListener((ChannelFuture future) -> {
                        if (future.isSuccess()) {
                            SocketLogUtils.log("连接成功");
                            changeStatus(2);
                            setReconnectStatus(true);
                        } else {
                            // With RECONNECT_RETRY_COUNT 10, the first call (retryCount 10) logs
                            // "1/11" and waits 2 s. retryCount 1 logs "10/11" and waits 20 s.
                            // retryCount 0 logs "11/11" and gives up with status 3.
                            String countStr = (SocketConfig.RECONNECT_RETRY_COUNT - retryCount + 1) + "/" + (SocketConfig.RECONNECT_RETRY_COUNT + 1);
                            int sec = (SocketConfig.RECONNECT_RETRY_COUNT - retryCount + 1) * 2;
                            if (retryCount == 0) {
                                SocketLogUtils.log(countStr + "连接失败，放弃重试（等待其他操作激活，如网络恢复、回到首页、发送指令等）");
                                changeStatus(3);
                            } else {
                                SocketLogUtils.log(countStr + "连接失败，" + sec + "秒后尝试重试");
                                changeStatus(5);
                                // The retry runs on the bootstrap's group with one fewer retry
                                // left.
                                bootstrap.config().group().schedule(() -> {
                                    connect(ip, port, retryCount - 1);
                                }, sec, TimeUnit.SECONDS);
                            }
                        }
                    }).sync().channel();
        } catch (Exception e) {
            SocketLogUtils.log("连接Exception==" + e.getMessage());
            changeStatus(3);
            e.printStackTrace();
        }
    }

    /**
     * 是否channel可用
     *
     * @return 是否channel可用
     */
    public boolean hasChannelActive() {
        // Only logs why the channel is unusable; the result depends solely on channel state.
        boolean isActive = channel != null && channel.isActive();
        try {
            if (!isActive) {
                if (channel == null) {
                    SocketLogUtils.log("channel = null");
                } else {
                    SocketLogUtils.log("channel != null && !channel.isActive()");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isActive;
    }


    /**
     * 发送 json数据包
     *
     * @param json json数据
     */
    public synchronized void sendPacket(String json) {
        // Null or empty JSON is dropped. SendRunnable receives the channel as it is now, which may
        // be null while disconnected.
        if (TextUtils.isEmpty(json)) return;
        TcpBus.get().addSendPacket(json);
        ServiceFactory.get().execWorkTask(new SendRunnable(channel, json));
    }

    private SocketCallback socketCallback;

    /**
     * 接收
     *
     * @param cmd      指令
     * @param jsonData json 数据包
     */
    public void receive(int cmd, String jsonData) {
        if (socketCallback != null) {
            socketCallback.dispatchMsg(cmd, jsonData);
        }
    }


    /**
     * Always reports status 4 and releases resources. The flag is cleared before reconnecting, so
     * a second call during the cycle does not start another one.
     */
    public void reConnect() {
        SocketLogUtils.log("连接断开");
        changeStatus(4);
        closePoolAndChannel();
        if (canReConnect && NetworkUtils.isConnected()) {
            setReconnectStatus(false);
            connect(true);
        }
    }


    /**
     * 主动断开连接
     * 1.初始化之前需要，使用init=true
     * 2.主动结束连接
     */
    public synchronized void disconnect(boolean init) {
        // The init flag only changes the log text; both paths reset status to -1, clear the target
        // and disable reconnect.
        SocketLogUtils.log(init?"----初始化前准备----":"----断开连接----");
        changeStatus(-1);
        this.ip = "";
        this.port = 0;
        setReconnectStatus(false);
        closePoolAndChannel();
    }

    /**
     * Leaves the bootstrap field set, but its group is now shutting down. A later connect(true)
     * sees isShuttingDown and builds a fresh bootstrap.
     */
    private synchronized void closePoolAndChannel() {
        //关闭重连线程池
        ServiceFactory.get().destroyConnectPool();
        ServiceFactory.get().destroyWorkPool();
        if (channel != null) {
            try {
                channel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                channel.eventLoop().shutdownGracefully();
            } catch (Exception e) {
                e.printStackTrace();
            }
            channel = null;
        }
        if (bootstrap != null && bootstrap.config().group() != null) {
            bootstrap.config().group().shutdownGracefully();
        }
    }


    /**
     * 切换Socket连接状态
     *
     * @param status 状态
     */
    public void changeStatus(int status) {
        // Repeated statuses are ignored, so the callback only hears real transitions.
        if (status == socketStatus) return;
        socketStatus = status;
        if (socketCallback != null)
            socketCallback.changeStatus(socketStatus);
    }

    /**
     * 检查网络是否断开
     */
    public void checkNetworkError() {
        // Only notifies the callback; the connect attempt still goes ahead.
        if (!NetworkUtils.isConnected()) {
            SocketLogUtils.log("开始连接发现网络不可用");
            if (socketCallback != null) socketCallback.connectNetworkError();
        }
    }

    /**
     * 设置是否重连
     *
     * @param reconnect 是否重连
     */
    public synchronized void setReconnectStatus(boolean reconnect) {
        canReConnect = reconnect;
    }
}
