/*
 * LoadSir state that inflates the empty-pen layout when shown.
 */
package cn.com.dratavo.b_module_mine.ui.pen.callback

import cn.com.dratavo.b_module_mine.R
import com.kingja.loadsir.callback.Callback

class EmptyPenCallback : Callback() {
    override fun onCreateView(): Int = R.layout.view_pen_empty
}
