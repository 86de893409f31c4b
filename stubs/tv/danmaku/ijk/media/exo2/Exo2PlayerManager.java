// Stand-in for GSYVideoPlayer's Exo2PlayerManager (tv.danmaku.ijk.media.exo2), a video renderer: the ExoPlayer core choice.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

/**
 * Empty here; GSYVideoPlayer's class runs playback through ExoPlayer.
 */
public class Exo2PlayerManager implements IPlayerManager {
}
