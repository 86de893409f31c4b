/*
 * Page indicator for MagicIndicator that draws one filled dot per page in a centred row, with the
 * selected page's dot in a different colour. onPageSelected stores the index and redraws; a new
 * circleCount or notifyDataSetChanged re-measures and redraws. Scroll offsets are not used, so the
 * highlight jumps from dot to dot without sliding.
 */
package cn.com.dratavo.a_common.app.widget.navigator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import net.lucode.hackware.magicindicator.abs.IPagerNavigator

/**
 * MagicIndicator navigator that draws one dot per page, centred in a row: the current page's dot
 * in [circleSelectColor], the others in [circleNormalColor].
 */
class DotCircleNavigator(context: Context) : View(context), IPagerNavigator {

    /**
     * Both calls are needed: the measured width depends on the count, and the dots must be
     * redrawn.
     */
    var circleCount = 0
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    var circleNormalColor = Color.LTGRAY
    var circleSelectColor = Color.DKGRAY

    private var currentIndex = 0
    private val density = context.resources.displayMetrics.density
    /**
     * Radius 3dp and gap 8dp in pixels: at density 2 they are 6px and 16px.
     */
    private val radius = 3 * density
    private val spacing = 8 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is n diameters plus n-1 gaps plus padding: 5 dots at density 2 give 5*12 +
        // 4*16 = 124px. With 0 dots the gap count stays 0, not -1.
        val wantWidth = (circleCount * radius * 2 + (circleCount - 1).coerceAtLeast(0) * spacing).toInt() +
                paddingLeft + paddingRight
        val wantHeight = (radius * 2).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(wantWidth, widthMeasureSpec),
            resolveSize(wantHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (circleCount <= 0) return
        val rowWidth = circleCount * radius * 2 + (circleCount - 1) * spacing
        var cx = (width - rowWidth) / 2 + radius
        val cy = height / 2f
        for (i in 0 until circleCount) {
            paint.color = if (i == currentIndex) circleSelectColor else circleNormalColor
            canvas.drawCircle(cx, cy, radius, paint)
            cx += radius * 2 + spacing
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        currentIndex = position
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onAttachToMagicIndicator() {
    }

    override fun onDetachFromMagicIndicator() {
    }

    override fun notifyDataSetChanged() {
        requestLayout()
        invalidate()
    }
}
