/*
 * Sends one heartbeat string through the held channel context each time it runs, skipping closed
 * channels and logging whether the write succeeded.
 */
package com.dratavo.socketmodule.runnable;

import com.google.gson.Gson;
import com.dratavo.socketmodule.bean.EventTypeBean;
import com.dratavo.socketmodule.config.SocketConfig;
import com.dratavo.socketmodule.util.SocketLogUtils;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

public class HeartBeatRunnable implements Runnable {
    private ChannelHandlerContext ctx;

    public HeartBeatRunnable(ChannelHandlerContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void run() {
        // Returns before building or writing anything once the channel is closed, so a run after
        // disconnect sends nothing.
        if(!ctx.channel().isOpen())
            return;
        String heartStr;
        // An empty configured string falls back to a Gson-serialized EventTypeBean built from 4
        // and an empty string.
        if(SocketConfig.HEART_BEAT_STR.isEmpty()){
            heartStr = new Gson().toJson(new EventTypeBean(4,""));
        }else{
            heartStr = SocketConfig.HEART_BEAT_STR;
        }
        // A final copy that the anonymous listener below can capture for its log message.
        final String finalHeartStr = heartStr;
        // The listener fires when the write completes, so the log reflects the actual send result,
        // not just the call.
        ctx.writeAndFlush(heartStr).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (future.isSuccess()) {
                    SocketLogUtils.log("发送一次心跳" + finalHeartStr);
                } else {
                    SocketLogUtils.log("失败一次心跳");
                }
            }
        });
    }
}
