/*
 * Plays one video URL in a GSY StandardGSYVideoPlayer. The title and URL come from the "title" and
 * "url" intent extras that launch writes, and callers of the route "/mine/WeiPlayActivity" must
 * supply the same extras. initView builds the player options, sets isPlay once the stream is
 * prepared and starts playback. The lifecycle methods pause and resume the current player, and
 * onDestroy releases it only if preparation was reached.
 */
package cn.com.dratavo.b_module_mine.ui.wei

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_mine.R
import com.alibaba.android.arouter.facade.annotation.Route
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * 视频播放（微课、题目讲解视频）：播放extra "url"，标题为可选的extra "title"
 * 路由 /mine/WeiPlayActivity 也由本页面承接
 */
@Route(path = "/mine/WeiPlayActivity")
class VideoPlayActivity : BaseActivity<BaseViewModel>() {

    companion object {
        fun launch(context: Context, title: String, url: String) {
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    private lateinit var videoPlayer: StandardGSYVideoPlayer

    // 是否已开始播放（准备完成）
    private var isPlay = false

    override fun layoutId(): Int = R.layout.activity_wei_play

    override fun initView(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title") ?: ""
        val url = intent.getStringExtra("url") ?: ""
        initTitleBar(title, true)
        videoPlayer = findViewById(R.id.video_player)
        GSYVideoOptionBuilder()
            .setVideoTitle(title)
            .setUrl(url)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    // isPlay is set only here and never reset.
                    isPlay = true
                }
            })
            .build(videoPlayer)
        videoPlayer.startPlayLogic()
    }

    override fun onPause() {
        // currentPlayer is used rather than videoPlayer itself, so a full-screen instance is the
        // one that gets paused.
        videoPlayer.currentPlayer.onVideoPause()
        super.onPause()
    }

    override fun onResume() {
        videoPlayer.currentPlayer.onVideoResume(false)
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A player that never finished preparing is not released here.
        if (isPlay) {
            videoPlayer.currentPlayer.release()
        }
    }
}
