package com.dratavo.socketmodule.netty;

/**
 * Socket 状态和消息回调
 */
public interface SocketCallback {
    /**
     * 连接状态：-1 无，0 初始化，1 连接中，2 已连接，3 暂停，4 断开，5 重试中
     */
    void changeStatus(int status);

    /**
     * 收到的消息（或 ACK 超时的模拟返回）
     */
    void dispatchMsg(int key, String json);

    /**
     * 开始连接时发现无网络
     */
    default void connectNetworkError() {
    }
}
