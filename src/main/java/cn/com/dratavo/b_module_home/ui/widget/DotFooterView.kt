/*
 * A composite footer view that inflates the view_dot_switch_btn layout into itself and exposes its
 * "previous" and "next" text views, so callers can set their text and click handling.
 */
package cn.com.dratavo.b_module_home.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import cn.com.dratavo.b_module_home.R

class DotFooterView : RelativeLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, set: AttributeSet?, defStyleAttr: Int?) : super(
        context,
        set,
        defStyleAttr!!
    ) {
        // Passing true attaches the inflated layout under this RelativeLayout, which is what lets
        // the getters below find their views by id.
        LayoutInflater.from(context).inflate(R.layout.view_dot_switch_btn, this, true)
    }

    fun getPreTv(): TextView {
        return findViewById(R.id.tv_pre)
    }

    fun getNextTv(): TextView {
        return findViewById(R.id.tv_next)
    }


}
