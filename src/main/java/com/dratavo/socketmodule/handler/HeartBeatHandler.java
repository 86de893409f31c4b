/*
 * Acts on IdleStateEvents and leaves reconnecting to whatever reacts to the closed channel. run()
 * is called directly, so the heartbeat goes out on the event-loop thread that raised the event.
 */
package com.dratavo.socketmodule.handler;

import com.dratavo.socketmodule.runnable.HeartBeatRunnable;
import com.dratavo.socketmodule.util.SocketLogUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 心跳处理：写空闲时发心跳，读超时关闭通道（由通道断开去重连）
 */
public class HeartBeatHandler extends ChannelInboundHandlerAdapter {

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleState state = ((IdleStateEvent) evt).state();
            if (state == IdleState.WRITER_IDLE) {
                new HeartBeatRunnable(ctx).run();
            } else if (state == IdleState.READER_IDLE) {
                SocketLogUtils.log("读超时，关闭通道");
                ctx.close();
            }
        } else {
            // Other events pass on down the pipeline unchanged, so later handlers still receive
            // them.
            super.userEventTriggered(ctx, evt);
        }
    }
}
