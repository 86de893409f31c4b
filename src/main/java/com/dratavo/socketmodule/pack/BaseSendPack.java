/*
 * Common fields every outgoing pack carries. The int constructor writes the command into both key
 * and eventType, matching ReceiveHandler, which reads "key" and falls back to "eventType". The
 * no-argument constructor leaves both at 0.
 */
package com.dratavo.socketmodule.pack;

import android.text.TextUtils;

import com.dratavo.socketmodule.netty.SocketCmd;

import java.io.Serializable;

/**
 * 发送包的基类，子类的字段和这里的字段一起转成 json
 */
public class BaseSendPack implements Serializable {
    private int key;
    private int eventType;
    private String msgId;
    private String page;
    /**
     * Starts at 0; only setFailTime changes it.
     */
    private int failTime = 0;
    /**
     * Stays 0 until updateCreateTime stamps the current epoch milliseconds.
     */
    private long createTime;

    public BaseSendPack() {
    }

    public BaseSendPack(int key) {
        this.key = key;
        this.eventType = key;
    }

    public int getKey() {
        return key;
    }

    public int getEventType() {
        return eventType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public int getFailTime() {
        return failTime;
    }

    public void setFailTime(int failTime) {
        this.failTime = failTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void updateCreateTime() {
        this.createTime = System.currentTimeMillis();
    }

    /**
     * 没有 msgId 时用应答指令作为 key，和服务器返回包的 key 对应
     */
    public String getMsgIdOrAckCmd() {
        // TextUtils.isEmpty treats null and "" alike, so an unset msgId falls back to the ACK
        // command as text.
        if (TextUtils.isEmpty(msgId)) return SocketCmd.getAckCmd(key) + "";
        return msgId;
    }
}
