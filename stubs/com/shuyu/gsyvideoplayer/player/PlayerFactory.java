// Stand-in for GSYVideoPlayer's PlayerFactory (com.shuyu.gsyvideoplayer), a video renderer: remembers which player core the app chose.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    private static Class<? extends IPlayerManager> sPlayerManager;

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        sPlayerManager = playManager;
    }

    public static Class<? extends IPlayerManager> getPlayManager() {
        return sPlayerManager;
    }
}
