package cn.com.melvonex.b_module_class.ui.video

import android.content.Context
import android.util.AttributeSet
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.melvonex.b_module_class.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * Landscape live player of ClassLiveDetailActivity: the stream view with a back button and title,
 * the pen battery, the class timer (tv_time), the clock (tv_system_time) and the network icon
 * (iv_system_net). A tap on the picture posts "class_live_single_tap", which hides the dot panel.
 */
class LandLayoutVideoLive : StandardGSYVideoPlayer {

    constructor(context: Context) : super(context)

    /**
     * The full-window copy of the player is built through this constructor.
     */
    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        // Set in init, so every constructor gets the listener, including the full-window copy.
        setOnClickListener { LiveBus.get().postEvent("class_live_single_tap", true) }
    }

    override fun getLayoutId(): Int = R.layout.video_land_layout_live
}
