package cn.com.melvonex.b_module_class.ui.video

import android.content.Context
import android.util.AttributeSet
import cn.com.melvonex.b_module_class.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * Inline replay player of a class record: the video with a title, a back button and a fullscreen
 * button (the full-window copy is built through the (Context, Boolean) constructor).
 */
class LandLayoutVideoRecord : StandardGSYVideoPlayer {

    constructor(context: Context) : super(context)

    /**
     * The full-window copy is built through this constructor.
     */
    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Both the inline player and its full-window copy inflate this layout.
     */
    override fun getLayoutId(): Int = R.layout.video_land_layout_record
}
