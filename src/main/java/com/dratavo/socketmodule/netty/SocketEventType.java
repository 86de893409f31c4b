/*
 * Request codes and their ACK codes for the socket protocol, plus a lookup from a request code to
 * the code that acknowledges it. SocketCmd extends this class, so its command constants and this
 * lookup are reachable through one type.
 */
package com.dratavo.socketmodule.netty;

public class SocketEventType {


    /*以下是使用通用 操作码 进行agent_id 和 状态码 之间通信的操作码*/
    /***点赞****/
    public static final int EVENT_TYPE_POINT = 1;
    /**
     * ACK codes do not follow a single offset from their requests: 1 maps to 5, 2 to 7, 8 to 9 and
     * 201 to 202.
     */
    public static final int EVENT_TYPE_POINT_ACK = 5;
    /****发送笔在线指令******/
    public static final int EVENT_TYPE_PEN_ONLINE = 2;
    public static final int EVENT_TYPE_PEN_ONLINE_ACK = 7;
    /****发送笔离线指令**** */
    public static final int EVENT_TYPE_PEN_OUTLINE = 3;
    /***登录****/
    public static final int EVENT_TYPE_USER_LOGIN = 8;
    public static final int EVENT_TYPE_USER_LOGIN_ACK = 9;
    /***** token失效*/
    public static final int EVENT_TYPE_USER_TOKEN_OUT = 10;
    /**
     * 发送答案的ACK
     */
    public static final int EVENT_TYPE_CHECK_ANSWER = 201;
    public static final int EVENT_TYPE_CHECK_ANSWER_ACK = 202;

    /**
     * 70001    70002
     * —— 通知app开启直播/老师已开启直播，进入直播页面
     * 70003    70004
     * —— 通知app关闭直播/退出直播
     * 70005    70006
     * 通知transfer开启直播/老师端进入教室，暂停直播、通知app老师已开启直播
     * 70007    70008
     * 通知transfer关闭直播/老师端退出教室、
     */
    public static final int KEY_APP_ENTER_LIVE = 70001;
    public static final int KEY_APP_ENTER_LIVE_ACK = 70002;
    public static final int KEY_APP_EXIT_LIVE = 70003;
    public static final int KEY_APP_EXIT_LIVE_ACK = 70004;
    public static final int KEY_NOTIFY_LIVE_OPEN = 70005;
    public static final int KEY_NOTIFY_LIVE_OPEN_ACK = 70006;
    public static final int KEY_NOTIFY_LIVE_CLOSE = 70007;
    public static final int KEY_NOTIFY_LIVE_CLOSE_ACK = 70008;

    /**
     * 获取ACK指令
     *
     * @param key 请求指令
     * @return 返回指令
     */
    public static int getAckCmd(int key) {
        // Only eight request codes are mapped;
        // EVENT_TYPE_PEN_OUTLINE and the token code have no ACK here.
        switch (key) {
            case KEY_APP_ENTER_LIVE:
                return KEY_APP_ENTER_LIVE_ACK;
            case KEY_APP_EXIT_LIVE:
                return KEY_APP_EXIT_LIVE_ACK;
            case EVENT_TYPE_PEN_ONLINE:
                return EVENT_TYPE_PEN_ONLINE_ACK;
            case EVENT_TYPE_POINT:
                return EVENT_TYPE_POINT_ACK;
            case EVENT_TYPE_CHECK_ANSWER:
                return EVENT_TYPE_CHECK_ANSWER_ACK;
            case EVENT_TYPE_USER_LOGIN:
                return EVENT_TYPE_USER_LOGIN_ACK;
            case KEY_NOTIFY_LIVE_OPEN:
                return KEY_NOTIFY_LIVE_OPEN_ACK;
            case KEY_NOTIFY_LIVE_CLOSE:
                return KEY_NOTIFY_LIVE_CLOSE_ACK;

        }

        // 0 is returned for any unmapped key, including an ACK code itself: getAckCmd(201) is 202,
        // but getAckCmd(202) is 0. No constant here equals 0, so 0 can mean that no ACK exists.
        return 0;
    }
}
