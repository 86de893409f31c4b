/*
 * LoadSir loading state that runs a ScanView ripple and spins a sector image while its view is on
 * screen.
 */
package cn.com.dratavo.b_module_mine.ui.pen.callback

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.utils.widget.ScanView
import com.kingja.loadsir.callback.Callback

class LoadingPenCallback : Callback() {
    override fun onCreateView(): Int = R.layout.view_pen_loading//填充你的布局

    /**
     * Both animations start each time LoadSir shows the view, and stop when the view leaves the
     * window, whether another state replaces it or the screen closes.
     */
    override fun onViewCreate(context: Context?, view: View?) {
        super.onViewCreate(context, view)
        view?.let {
            val scanView = it.findViewById<ScanView>(R.id.scan_view)
            if (scanView != null) {
                // With ScanView's default 1000 ms between circles and each circle living 5000 ms,
                // up to five rings show at once.
                scanView.setDuration(5000.toLong())
                scanView.setStyle(Paint.Style.FILL)
                // Without a context the paint keeps its default color.
                context?.let { scanView.setColor(ContextCompat.getColor(context, R.color.color_8be385)) }
                scanView.setInterpolator(LinearOutSlowInInterpolator())
                scanView.start()
            }

            val imageView = it.findViewById<ImageView>(R.id.view_loading_pen_sector)
            // One turn every 2000 ms with 10000 repeats, so it spins for about five and a half
            // hours unless detaching cancels it.
            val animator =
                ObjectAnimator.ofFloat(imageView as Any, "rotation", 0f, 360f)
            animator.duration = 2000.toLong()
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = 10000
            animator.start()
            it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}

                override fun onViewDetachedFromWindow(v: View) {
                    scanView?.stop()
                    animator.cancel()
                    // Removing the listener means a later attach and detach of the same view does
                    // not cancel again.
                    v.removeOnAttachStateChangeListener(this)
                }
            })
        }
    }
}
