package com.dratavo.socketmodule.netty;

/**
 * Description:长连接 参数控制
 */
public class SocketConfig {
    /**
     * 心跳的字符串
     */
    public static String HEART_BEAT_STR = "{\"key\":" + SocketCmd.HEART_BEAT_KEY + "}";
    /**
     * 心跳频率 毫秒
     */
    public static final int HEART_BEAT_TIME = 5 * 1000;
    /**
     * 连接超时 毫秒
     */
    public static final int TIMEOUT_CONNECT = 5 * 1000;
    /**
     * 写超时 毫秒 需要大一点
     */
    public static final int TIMEOUT_WRITE = 15 * 1000;
    /**
     * 读超时 毫秒 需要大一点
     */
    public static final int TIMEOUT_READ = 15 * 1000;

    /**
     * 消息 ACK检查数据包的时间， 毫秒
     */
    public static final int ACK_TIME_OUT_CHECK_INTERVAL = 1 * 1000;
    /**
     * 消息 ACK检查心跳包的时间，超过此值会去请求网络
     */
    public static final int ACK_READ_TIME_OUT = HEART_BEAT_TIME;
    /**
     * 重连次数
     */
    public static final int RECONNECT_RETRY_COUNT = 10;
    /**
     * 重连时间 毫秒
     */
    public static final int RECONNECT_WAIT_TIME = 3 * 1000;
}
