/*
 * A singleton channel initializer that SocketClient's bootstrap uses to build each new channel's
 * pipeline in a fixed order. Inbound bytes pass through SpaceHandler, newline framing and
 * DecoderHandler to the message handler; EncoderHandler and HeartBeatHandler are added at the end.
 */
package com.dratavo.socketmodule.handler;

import com.dratavo.socketmodule.SocketClient;
import com.dratavo.socketmodule.config.SocketConfig;
import com.dratavo.socketmodule.util.SocketLogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

public class NettySocketClientHandler extends ChannelInitializer<SocketChannel> {

    private static class NettyClientFilterHolder {
        private static NettySocketClientHandler instance = new NettySocketClientHandler();
    }

    public static NettySocketClientHandler getInstance() {
        return NettyClientFilterHolder.instance;
    }

    /**
     * Netty runs this once for each new channel and then removes the initializer, so one shared
     * instance serves every connection.
     */
    @Override
    protected void initChannel(SocketChannel channel) throws Exception {
        ChannelPipeline pipeline = channel.pipeline();

        //心跳检测
         pipeline.addLast(new SpaceHandler());

        //分包消息
        ByteBuf delimiter = Unpooled.copiedBuffer(SocketConfig.PACKET_END_STR.getBytes());
        // Integer.MAX_VALUE leaves frame length effectively unbounded; with the default settings
        // the newline is stripped from each frame.
        pipeline.addLast("framer", new DelimiterBasedFrameDecoder(Integer.MAX_VALUE, delimiter));

        //String 解码
        pipeline.addLast(new DecoderHandler());

        //数据处理类
        if (SocketClient.getInstance().getLogicClass() != null) {
            // A fresh handler is made per channel, so the class needs an accessible no-arg
            // constructor; any failure is thrown out of initChannel.
            pipeline.addLast(SocketClient.getInstance().getLogicClass().newInstance());
        } else {
            // Without a configured class, each received message is only logged.
            pipeline.addLast(new AbsMessageHandler() {
                @Override
                protected void handOutLogic(String s) {
                    SocketLogUtils.log(s);
                }
            });
        }


        //String 编码
        pipeline.addLast(new EncoderHandler());

        //心跳处理
        pipeline.addLast(new HeartBeatHandler());
    }
}
