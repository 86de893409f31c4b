// Stand-in for GSYVideoPlayer's IjkPlayerManager (com.shuyu.gsyvideoplayer), a video renderer: the IJK core choice and its log level.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager implements IPlayerManager {

    private static int logLevel;

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
