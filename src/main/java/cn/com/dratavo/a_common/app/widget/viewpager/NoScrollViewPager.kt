/*
 * A ViewPager whose swiping is switched by a flag; while it is off, touches are neither
 * intercepted nor handled, so they pass on to children or parents.
 */
package cn.com.dratavo.a_common.app.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    /**
     * Starts false, so swiping stays off until setScroll(true) is called.
     */
    private var isScroll = false

    fun setScroll(scroll: Boolean) {
        isScroll = scroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) super.onInterceptTouchEvent(ev) else false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) super.onTouchEvent(ev) else false
    }
}
