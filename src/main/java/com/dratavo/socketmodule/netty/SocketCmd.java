package com.dratavo.socketmodule.netty;

/**
 * Description:逻辑 操作码
 */
public class SocketCmd extends SocketEventType {

    /**********************
     * 中控与主PAD通讯使用 *
     **********************/
    /**
     * PC离线
     */
    public static final int PC_LEAVE_LINE = 40008;
    /**
     * PC在线
     */
    public static final int PC_INCLASS = 40009;



    /***********************************
     * 主PAD与学生PAD通讯使用                  *
     **********************************/
    /**
     * 普通模式状态下
     * 心跳
     */
    public static final int HEART_BEAT_KEY = 10001;
    /**
     * 普通模式
     * 触发登录校验截图
     */
    public static final int SCREENSHOT_QUESTION_KEY = 42001;

    /**
     * 普通模式
     * 开始答题业务，老师出题，学生们接收到题目开始答题。
     */
    public static final int CARD_QUESTIONS_KEY = 42003;
    /**
     * 普通模式
     * 开始答题业务，老师出题，学生们接收到题目开始答题。
     */
    public static final int BANK_QUESTIONS_KEY = 42005;

    /**
     * 普通模式
     * 停止答题业务，老师停止答题。
     */
    public static final int STOP_ANSWER_KEY = 42007;
    /**
     * 普通模式
     * 取消答题业务，老师取消收集学生们答题，重新收集。
     */
    public static final int CANCEL_ANSWER_KEY = 42008;
    /**
     * 普通模式
     * 公布答案业务。
     */
    public static final int ALL_ANSWER_KEY = 42010;
    /**
     * 普通模式
     * 开始投票。
     */
    public static final int VOTE_QUESTION_KEY = 42011;

    /**
     * 普通模式
     * 停止提交 答案
     */
    public static final int GROUP_STOP_SUBMIT = 42014;


    /**
     * 普通模式
     * 开始直播。
     */
    public static final int LIVE_QUESTIONS_KEY = 47102;


    /**
     * 普通模式
     * 小组竞赛
     * 老师开启答题
     */
    public static final int BEGIN_RACE_ANSWER_KEY = 44002;
    /**
     * 普通模式
     * 小组竞赛
     * 老师抢答
     */
    public static final int RACE_ANSWER_KEY = 44003;
    /**
     * 普通模式
     * 小组竞赛
     * 老师抢答成功，发送用户的信息给平板
     */
    public static final int SUCCESS_USER_INFORMATION_KEY = 44004;
    /**
     * 普通模式
     * 小组竞赛
     * 结束抢答
     */
    public static final int EXIT_RACE_ANSWER_KEY = 44005;
    /**
     * 普通模式
     * 小组竞赛
     * 随机抽取成员结果
     */
    public static final int RANDOM_PICK_RESULT = 44006;
    /**
     * 普通模式
     * 小组竞赛
     * 结束摇号
     */
    public static final int RANDOM_PICK_QUIT = 44007;

    /**
     * 普通模式 分组模式
     * 开始上台演示
     */
    public static final int STUDENT_DEMONSTRATION_KEY = 43001;
    /**
     * 普通模式 分组模式
     * 停止上台演示
     */
    public static final int STOP_STUDENT_DEMONSTRATION_KEY = 43002;
    /**
     * 普通模式 分组模式
     * 开始教学
     */
    public static final int GROUP_START_TEACHING = 46004;
    /**
     * 普通模式 分组模式
     * 课题关闭
     */
    public static final int GROUP_CLOSE_THEME = 46007;

    /**
     * 普通模式
     * 点赞提示
     */
    public static final int LIKE_RECEIVE = 49010;

}
