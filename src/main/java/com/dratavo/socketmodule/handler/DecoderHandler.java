/*
 * Decodes each inbound frame's bytes as UTF-8 into a String for later handlers.
 */
package com.dratavo.socketmodule.handler;

import io.netty.handler.codec.string.StringDecoder;
import io.netty.util.CharsetUtil;

/**
 * String 解码
 */
public class DecoderHandler extends StringDecoder {

    public DecoderHandler() {
        super(CharsetUtil.UTF_8);
    }
}
