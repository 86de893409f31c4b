/*
 * Turns each outgoing String into UTF-8 bytes followed by PACKET_END_STR. That is the same
 * delimiter UnPackHandler cuts inbound frames on, so each message forms one frame.
 */
package com.dratavo.socketmodule.handler;

import com.dratavo.socketmodule.config.SocketConfig;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.CharsetUtil;

/**
 * String 编码，末尾加 PACKET_END_STR
 */
public class EncoderHandler extends MessageToByteEncoder<String> {

    @Override
    protected void encode(ChannelHandlerContext ctx, String msg, ByteBuf out) throws Exception {
        out.writeBytes((msg + SocketConfig.PACKET_END_STR).getBytes(CharsetUtil.UTF_8));
    }
}
