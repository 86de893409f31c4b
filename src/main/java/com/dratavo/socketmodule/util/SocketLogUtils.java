/*
 * Writes each message to logcat at error level and to LogUtils' log file, only while
 * SocketConfig.logEnable is set.
 */
package com.dratavo.socketmodule.util;

import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.dratavo.socketmodule.config.SocketConfig;

/**
 * Socket 日志
 */
public class SocketLogUtils {

    public static void log(String msg) {
        if (!SocketConfig.logEnable) return;
        // A null message becomes the text "null".
        String text = String.valueOf(msg);
        Log.e(SocketConfig.TAG, text);
        LogUtils.file(SocketConfig.TAG, text);
    }
}
