/*
 * Shared base for the tree-row providers. It holds the selection listener and the styling helpers
 * that mark a label as selected or unselected and set the row's arrow icon.
 */
package cn.com.dratavo.b_module_home.adapter.provider

import android.widget.ImageView
import android.widget.TextView
import cn.com.dratavo.b_module_home.R
import com.chad.library.adapter.base.provider.BaseNodeProvider

abstract class SelectBaseProvider : BaseNodeProvider() {
    /**
     * Resolved once on first use and then cached, so later changes to treeNodeInterface are not
     * seen.
     */
    val nodeInterface: TreeNodeInterface by lazy { treeNodeInterface }
    abstract val treeNodeInterface:TreeNodeInterface

    fun clickShow(textView: TextView) {
        textView.setTextColor(textView.resources.getColor(R.color.color_51CAA9))
        val drawable = textView.resources.getDrawable(R.mipmap.operation_work_btn)
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

    }

    fun unClickShow(textView: TextView) {
        textView.setTextColor(textView.resources.getColor(R.color.color_333))
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

    }

    fun hasChildShow(imageView: ImageView) {
        imageView.setImageResource(R.mipmap.operation_irelease_unflod_ic02)
    }

    /**
     * Blanks the icon by showing the white colour resource instead of an arrow.
     */
    fun noChildShow(imageView: ImageView) {
        imageView.setImageResource(R.color.white)
    }

}
