/*
 * Shared settings for the socket client: a newline frame delimiter, retry count and wait times,
 * three status codes, heartbeat timings, and assignable payload strings. When the connect or
 * disconnect string is empty, SocketClient sends a Gson-serialized event instead.
 */
package com.dratavo.socketmodule.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SocketConfig {



    /**
     * default logEnable
     */
    public static final boolean logEnable = true;
    /**
     * 分割标记
     */
    public static final String PACKET_END_STR = "\n";

    /**
     * Not final, so it can be set before connecting; SocketClient calls isEmpty on it at send
     * time, so it must not be null.
     */
    public static  String CONNECT_SUCCESS = "";

    public static  String DISCONNECT = "";

    /**
     * SocketTag
     */
    public static final String TAG = "SocketTag";

    /**
     * 重连等待元时间
     */
    public static final int RECONNECT_WAIT_TIME = 6000;

    /**
     * 重试次数
     */
    public static final int RETRY_COUNT = 5;


    public static final int OFFLINE_TYPE = 1;//未连接
    public static final int RECONNECT_NOW_TYPE = 2;//正在重连
    public static final int CONNECT_TYPE = 3;//已连接成功
    /**
     * 心跳时间
     */
    public final static int HEART_BEAT_TIME = 5;
    /**心跳基数
     * */
    public final static int SPACE_TIME = 15;

    /***
     * 心跳数据
     */
    public static  String HEART_BEAT_STR = "";

    /**
     * A source-only marker for int parameters that hold one of the status codes above; it has no
     * members and checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SocketStatusType {
    }

}
