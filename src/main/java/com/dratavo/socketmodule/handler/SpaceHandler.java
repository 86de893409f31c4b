/*
 * Raises reader-idle after TIMEOUT_READ and writer-idle after HEART_BEAT_TIME, both in
 * milliseconds; the all-idle check is off (0).
 */
package com.dratavo.socketmodule.handler;

import com.dratavo.socketmodule.netty.SocketConfig;

import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

/**
 * 心跳检测：写空闲发心跳，读空闲断开
 */
public class SpaceHandler extends IdleStateHandler {

    public SpaceHandler() {
        super(SocketConfig.TIMEOUT_READ, SocketConfig.HEART_BEAT_TIME, 0, TimeUnit.MILLISECONDS);
    }
}
