/*
 * Holds a reply to a socket command, either parsed from the server or built locally as a failure,
 * and reports its success, its error text and the id that pairs it with its request.
 */
package com.dratavo.socketmodule.pack;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseReceivePack implements Serializable {
    private int eventType;
    private int key;
    /**
     * 0 means success; setErrorMessage switches it to 1.
     */
    private int status = 0;
    private String msgId;
    private String message;
    private String resPage;
    public String socketGroupId;

    public BaseReceivePack(int ackCmd) {
        this.eventType = ackCmd;
        this.key = ackCmd;
    }

    public void setMsgId(String messageid) {
        this.msgId = messageid;
    }

    /**设置错误信息，状态至为失败*/
    public void setErrorMessage(String message) {
        this.status = 1;
        this.message = message;
    }

    public String getMsgIdOrAckCmd(){
        // Falls back to the ack command as text when msgId is null or empty, so key 1002 yields
        // "1002".
        if(TextUtils.isEmpty(this.msgId)) return key + "";
        return msgId;
    }

    public boolean isSuccess(){
        return status == 0;
    }

    public int getKey() {
        return key;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMessage() {
        return message;
    }

    public String getResPage() {
        return resPage;
    }

    public void setResPage(String resPage) {
        this.resPage = resPage;
    }
}
