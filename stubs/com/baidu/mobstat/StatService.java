// Stand-in for Baidu Mobile Statistics' StatService (com.baidu.mobstat): analytics calls accepted and logged locally; nothing is sent anywhere.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";
    private static boolean sDebug;

    /**
     * Keeps no channel and ignores saveChannelWithCode, unlike Baidu's SDK, which records the
     * channel for its reports.
     */
    public static void setAppChannel(Context context, String channel, boolean saveChannelWithCode) {
        if (sDebug) Log.d(TAG, "channel " + channel);
    }

    public static void setDebugOn(boolean debugOn) {
        sDebug = debugOn;
    }

    public static void start(Context context) {
        if (sDebug) Log.d(TAG, "start");
    }

    public static void onResume(Context context) {
        if (sDebug) Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        if (sDebug) Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}
