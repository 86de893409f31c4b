/*
 * Splits inbound bytes into frames at PACKET_END_STR. The size limit is Integer.MAX_VALUE, so no
 * frame is rejected for length.
 */
package com.dratavo.socketmodule.handler;

import com.dratavo.socketmodule.config.SocketConfig;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

/**
 * 分包：按 PACKET_END_STR 切分
 */
public class UnPackHandler extends DelimiterBasedFrameDecoder {

    public UnPackHandler() {
        super(Integer.MAX_VALUE, Unpooled.copiedBuffer(SocketConfig.PACKET_END_STR.getBytes()));
    }
}
