// Stand-in for GSYVideoPlayer's IPlayerManager (com.shuyu.gsyvideoplayer), a video renderer: marks a player core.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
