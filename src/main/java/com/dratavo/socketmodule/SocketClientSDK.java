/*
 * Singleton facade created when the class loads. Each method forwards straight to
 * SocketClientCore's own instance, so callers never reach the core directly.
 */
package com.dratavo.socketmodule;

import com.dratavo.socketmodule.netty.SocketCallback;
import com.dratavo.socketmodule.netty.SocketClientCore;

/**
 * Socket 对外入口，具体实现在 SocketClientCore
 */
public class SocketClientSDK {

    private static final SocketClientSDK instance = new SocketClientSDK();

    public static SocketClientSDK getInstance() {
        return instance;
    }

    public void setUserLogin(boolean userLogin) {
        SocketClientCore.getInstance().setUserLogin(userLogin);
    }

    public void connect(String ip, int port, SocketCallback socketCallback) {
        SocketClientCore.getInstance().connect(ip, port, socketCallback);
    }

    public boolean hasChannelActive() {
        return SocketClientCore.getInstance().hasChannelActive();
    }

    public void disconnect() {
        // Always passes false to the core's disconnect.
        SocketClientCore.getInstance().disconnect(false);
    }

    /**
     * The JSON string goes to sendPacket unchanged.
     */
    public void send(String json) {
        SocketClientCore.getInstance().sendPacket(json);
    }
}
