/*
 * Text view that shifts its drawing so the left drawable and the text sit as one block in the
 * middle; without a left drawable it draws normally.
 */
package cn.com.dratavo.a_common.app.widget.text

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView that draws its left drawable and its text together in the middle of the view.
 */
class DrawableCenterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val drawableLeft = compoundDrawables[0]
        if (drawableLeft != null) {
            val textWidth = paint.measureText(text.toString())
            val bodyWidth = textWidth + drawableLeft.intrinsicWidth + compoundDrawablePadding
            canvas.save()
            // The shift is half the free space: width 300, padding 10 on each side, text 100, icon
            // 24 and gap 6 give (300-130-20)/2 = 75px.
            canvas.translate((width - bodyWidth - paddingLeft - paddingRight) / 2, 0f)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }
}
