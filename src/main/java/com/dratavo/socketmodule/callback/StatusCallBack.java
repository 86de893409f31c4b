/*
 * SocketClient calls this callback on each status change and when it stops retrying.
 */
package com.dratavo.socketmodule.callback;

public interface StatusCallBack {
    public void changeStatus(int socketStatus);
    public void disConnect();
    public void ReConnectFail();
}
