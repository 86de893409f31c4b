/*
 * Reads each message's key from its JSON, clears the matching pending packet through TcpBus, then
 * hands the message to SocketClientCore. Every channel close, including the read-timeout close in
 * HeartBeatHandler, ends in a reconnect request.
 */
package com.dratavo.socketmodule.handler;

import com.dratavo.socketmodule.netty.SocketClientCore;
import com.dratavo.socketmodule.runnable.TcpBus;
import com.dratavo.socketmodule.util.SocketLogUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.json.JSONObject;

/**
 * 接收服务器消息：清理等待 ACK 的包，再分发
 */
public class ReceiveHandler extends SimpleChannelInboundHandler<String> {

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
        SocketLogUtils.log("接收到服务端消息--" + msg);
        int key;
        try {
            JSONObject object = new JSONObject(msg);
            // optInt reads "key", else "eventType", else 0. For example, {"eventType":12} gives
            // 12.
            key = object.optInt("key", object.optInt("eventType"));
        } catch (Exception e) {
            SocketLogUtils.log("消息解析失败" + e.getMessage());
            return;
        }
        // Clearing comes before dispatch, so the pending packet is settled before anything reacts
        // to the reply.
        TcpBus.get().clearPacket4Service(key, msg);
        SocketClientCore.getInstance().receive(key, msg);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        SocketLogUtils.log("channelInactive---" + ctx.name());
        super.channelInactive(ctx);
        SocketClientCore.getInstance().reConnect();
    }
}
