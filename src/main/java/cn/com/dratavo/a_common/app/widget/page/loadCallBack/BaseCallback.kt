/*
 * Describes one LoadSir state page inflated from layout_load_sir. Loading states show either a
 * playing Lottie animation or a progress bar, other states show an icon, and a non-empty tip
 * replaces the tip text.
 */
package cn.com.dratavo.a_common.app.widget.page.loadCallBack

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import cn.com.dratavo.a_common.R
import com.airbnb.lottie.LottieAnimationView
import com.kingja.loadsir.callback.Callback

open class BaseCallback(
    iconRes: Int?,
    tipsStr: String?,
    isLoading:Boolean?,
    isLottieAnimation:Boolean?
) : Callback(){
    /**
     * Defaults used when the matching constructor argument is null; init copies over only the
     * non-null arguments.
     */
    private var iconRes = 0
    private var tipsStr = ""
    private var isLoading = false
    private var isLottieAnimation = false
    init {
        if (iconRes!=null){
            this.iconRes = iconRes
        }
        if (tipsStr!=null){
            this.tipsStr = tipsStr
        }
        if (isLoading!=null){
            this.isLoading = isLoading
        }
        if (isLottieAnimation!=null){
            this.isLottieAnimation = isLottieAnimation
        }
    }
    override fun onCreateView(): Int {
        return R.layout.layout_load_sir
    }

    override fun onViewCreate(context: Context?, view: View?) {
        if (isLoading){
            if (isLottieAnimation){
                view?.findViewById<LottieAnimationView>(R.id.lottie)?.visibility = View.VISIBLE
                view?.findViewById<LottieAnimationView>(R.id.lottie)?.playAnimation()
            }else{
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            }
        }else{
            view?.findViewById<ImageView>(R.id.iv_icon)?.visibility = View.VISIBLE
            // An iconRes of 0 or less falls back to the shared empty/error image.
            view?.findViewById<ImageView>(R.id.iv_icon)?.setImageResource(if (iconRes>0) iconRes else R.mipmap.loading_empty_error)
        }
        // An empty tip leaves whatever text the layout already holds.
        if (tipsStr.isNotEmpty()){
            view?.findViewById<TextView>(R.id.tv_tips)?.text = tipsStr
        }
    }
}
