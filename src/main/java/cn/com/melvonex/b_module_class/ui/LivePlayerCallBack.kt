package cn.com.melvonex.b_module_class.ui

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

/**
 * Player events of the live stream: a live stream has no end of its own, so when playback stops on
 * an error or on a drop (auto complete) the player (objects[1]) starts the stream again after 3 s.
 */
class LivePlayerCallBack : GSYSampleCallBack() {

    override fun onPlayError(url: String?, vararg objects: Any?) {
        super.onPlayError(url, *objects)
        replay(objects)
    }

    override fun onAutoComplete(url: String?, vararg objects: Any?) {
        super.onAutoComplete(url, *objects)
        replay(objects)
    }

    private fun replay(objects: Array<out Any?>) {
        // The player is taken from objects[1]; without one, no replay is scheduled.
        val player = objects.getOrNull(1) as? GSYVideoPlayer ?: return
        // The attach check skips the restart when the view left the window during the 3 s wait.
        player.postDelayed({ if (player.isAttachedToWindow) player.startPlayLogic() }, 3000)
    }
}
