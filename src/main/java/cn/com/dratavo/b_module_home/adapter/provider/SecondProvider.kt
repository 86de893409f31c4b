/*
 * Draws second-level tree rows and handles their clicks. Childless rows toggle their selection and
 * report it to nodeInterface. Rows with children show an arrow for their expansion state, and a
 * click expands or collapses them in the owning adapter.
 */
package cn.com.dratavo.b_module_home.adapter.provider

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.com.dratavo.a_common.data.model.bean.homeworknode.SecondNode
import cn.com.dratavo.b_module_home.R
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class SecondProvider : SelectBaseProvider() {
    override val itemViewType: Int
        get() = 2

    override val layoutId: Int get() = R.layout.module_homework_section_two_item
    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val node = item as SecondNode
        val textView = helper.getView<TextView>(R.id.tv_section)
        val imageView = helper.getView<ImageView>(R.id.iv_nav)
        // Leaves show a blank icon and their selection state, while parents always get the
        // unselected style.
        if (node.children.size == 0) {
            noChildShow(imageView)
            if (node.isSelect) {
                clickShow(textView)
            } else {
                unClickShow(textView)
            }
        } else {
            unClickShow(textView)
            if (node.isExpanded) {
                imageView.setImageResource(R.mipmap.operation_irelease_unflod_ic01)
            } else {
                hasChildShow(imageView)
            }
        }
        helper.setText(R.id.tv_section, node.name)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val node = data as SecondNode
        val textView = helper.getView<TextView>(R.id.tv_section)
        val imageView = helper.getView<ImageView>(R.id.iv_nav)
        if (node.children.size == 0) {
            if (node.isSelect) {
                node.isSelect = false
                unClickShow(textView)
                nodeInterface.unSelectNode(node)
            } else {
                // Here the listener runs before isSelect becomes true, so it still sees the old
                // flag; the unselect branch sets the flag before notifying.
                nodeInterface.selectNode(node)
                node.isSelect = true
                clickShow(textView)
            }
        } else {
            // Branches on the state at click time: expanded rows collapse together with their
            // descendants, and other rows expand together with them.
            if (node.isExpanded) {
                getAdapter()?.collapseAndChild(position)
                imageView.setImageResource(R.mipmap.operation_irelease_unflod_ic01)
            } else {
                hasChildShow(imageView)
                // When no adapter is attached, the expansion is skipped but the icon above is
                // still set.
                getAdapter()?.expandAndChild(position)
            }
        }
    }

}
