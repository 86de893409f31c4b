package cn.com.dratavo.b_module_home.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import cn.com.dratavo.b_module_home.R

/**
 * Prev/next homework footer of the old dot preview (layout fragment_dotpreview, foot_view); the
 * same two buttons as DotFooterView, exposed as properties.
 */
class DotPreviewFooter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * These are set once in init. Callers attach their own text and click listeners.
     */
    val preTv: TextView
    val nextTv: TextView

    init {
        // The layout is attached to this view, so the two buttons are its children.
        LayoutInflater.from(context).inflate(R.layout.view_dot_switch_btn, this, true)
        preTv = findViewById(R.id.tv_pre)
        nextTv = findViewById(R.id.tv_next)
    }
}
