/*
 * Writes one message on the given channel when run. The outcome is only logged; nothing is retried
 * or reported back.
 */
package com.dratavo.socketmodule.runnable;

import com.dratavo.socketmodule.util.SocketLogUtils;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

/**
 * 发送一条消息
 */
public class SendRunnable implements Runnable {
    private Channel channel;
    private String msg;

    public SendRunnable(Channel channel, String msg) {
        this.channel = channel;
        this.msg = msg;
    }

    @Override
    public void run() {
        // A null or inactive channel drops the message after one log line.
        if (channel == null || !channel.isActive()) {
            SocketLogUtils.log("channel不可用，发送失败" + msg);
            return;
        }
        // writeAndFlush returns at once; the listener runs when the write finishes.
        channel.writeAndFlush(msg).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (future.isSuccess()) {
                    SocketLogUtils.log("发送成功" + msg);
                } else {
                    SocketLogUtils.log("发送失败" + msg);
                }
            }
        });
    }
}
