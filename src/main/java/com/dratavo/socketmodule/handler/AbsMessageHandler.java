/*
 * A base inbound handler for decoded string frames. Each frame goes to the subclass's
 * handOutLogic, and when the connection becomes inactive the handler logs and closes the channel.
 */
package com.dratavo.socketmodule.handler;

import com.dratavo.socketmodule.util.SocketLogUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public abstract class AbsMessageHandler extends SimpleChannelInboundHandler<String> {


    /***
     * 收到消息
     * @param ctx
     * @param s
     * @throws Exception
     */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String s) throws Exception {


        // This runs on the channel's event loop, so a slow handOutLogic delays further reads on
        // that channel.
        handOutLogic(s);


    }

    /***
       分发任务
     */
    protected abstract void handOutLogic(String s);

    /***
     * 会话不可用
     * @param ctx
     * @throws Exception
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        SocketLogUtils.log("channelInactive---" + ctx.name());
        // The inactive event is passed along the pipeline before the channel is closed.
        super.channelInactive(ctx);
        ctx.channel().close();
    }


}
