/*
 * Wraps android.util.Base64 with NO_WRAP, so encoded strings carry no line breaks.
 */
package com.dratavo.socketmodule.util;

/**
 * AESUtils 用的 Base64 编解码
 */
public class Base64 {

    public static String encodeBase64String(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String data) {
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }
}
