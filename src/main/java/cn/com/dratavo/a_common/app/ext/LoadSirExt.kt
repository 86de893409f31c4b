/*
 * LoadSir helpers that switch a LoadService between its loading, empty, error and success states.
 * Each state helper first registers a view customizer with setCallBack, filling in the tips text
 * and the icon or progress indicator, and then calls showCallback for the same callback class so
 * that the customized view is shown.
 */
package cn.com.dratavo.a_common.app.ext

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import com.airbnb.lottie.LottieAnimationView
import com.kingja.loadsir.core.LoadService

fun LoadService<*>.showSuccess() {
    this.showSuccess()
}


fun LoadService<*>.showNetError(error: String? = "当前网络不可用，请检查你的网络设置") {
    // Network errors and request errors share ErrorCallback's layout and differ only in their text
    // and icon.
    this.setCallBack(ErrorCallback()::class.java) { context, view ->
        view?.findViewById<TextView>(R.id.tv_tips)?.text = error
        view?.findViewById<ImageView>(R.id.iv_icon)?.setImageResource(R.mipmap.loading_net_error)
    }
    this.showCallback(ErrorCallback()::class.java)
}


fun LoadService<*>.showError(error: String? = "请求失败") {
    this.setCallBack(ErrorCallback()::class.java) { context, view ->
        view?.findViewById<TextView>(R.id.tv_tips)?.text = error
        view?.findViewById<ImageView>(R.id.iv_icon)?.setImageResource(R.mipmap.loading_empty_error)
    }
    this.showCallback(ErrorCallback()::class.java)
}
/**
 * @param tips 提示信息
 *
 * @param iconRes 图标可为空
 */
fun LoadService<*>.showEmpty(tips: String? = "暂无数据", iconRes: Int? = R.mipmap.loading_empty_error) {
    this.setCallBack(EmptyCallback()::class.java) { context, view ->
        view?.findViewById<TextView>(R.id.tv_tips)?.text = tips
        // A null iconRes keeps whatever icon the layout already shows.
        iconRes?.let {
            view?.findViewById<ImageView>(R.id.iv_icon)?.setImageResource(it)
        }
    }
    this.showCallback(EmptyCallback()::class.java)
}


fun LoadService<*>.showLoading(tips: String? = "加载中···", isLottieAnimation: Boolean? = true) {
    this.setCallBack(LoadingCallback()::class.java) { context, view ->
        view?.findViewById<TextView>(R.id.tv_tips)?.text = tips
        // Null counts as false here, so it selects the ProgressBar.
        if (isLottieAnimation == true) { //是动画
            // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
            view?.findViewById<LottieAnimationView>(R.id.lottie)?.visibility = View.VISIBLE
            view?.findViewById<LottieAnimationView>(R.id.lottie)?.playAnimation()
        } else {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            view?.findViewById<LottieAnimationView>(R.id.lottie)?.visibility = View.INVISIBLE
            // cancelAnimation stops any Lottie playback started by an earlier loading call.
            view?.findViewById<LottieAnimationView>(R.id.lottie)?.cancelAnimation()
        }
    }
    this.showCallback(LoadingCallback()::class.java)
}
