/*
 * Draws fourth-level tree rows and handles their clicks. Childless rows toggle their selection and
 * report it to nodeInterface. Rows with children show an arrow for their expansion state, and a
 * click expands or collapses them in the owning adapter.
 */
package cn.com.dratavo.b_module_home.adapter.provider

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.com.dratavo.a_common.data.model.bean.homeworknode.FourthNode
import cn.com.dratavo.b_module_home.R
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class FourthProvider : SelectBaseProvider() {
    override val itemViewType: Int
        get() = 4

    override val layoutId: Int get() = R.layout.module_homework_section_four_item

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val node = item as FourthNode
        val textView = helper.getView<TextView>(R.id.tv_section)
        val imageView = helper.getView<ImageView>(R.id.iv_nav)
        // A leaf shows a blank icon and its selection state; a parent ignores isSelect and is
        // always drawn unselected.
        if (node.children.size == 0) {
            noChildShow(imageView)
            if (node.isSelect) {
                clickShow(textView)
            } else {
                unClickShow(textView)
            }
        } else {
            if (node.isExpanded) {
                imageView.setImageResource(R.mipmap.operation_irelease_unflod_ic01)
            } else {
                hasChildShow(imageView)
            }
            unClickShow(textView)
        }
        helper.setText(R.id.tv_section, node.name)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val node = data as FourthNode
        val textView = helper.getView<TextView>(R.id.tv_section)
        val imageView = helper.getView<ImageView>(R.id.iv_nav)
        // The number of children, not the node's level, decides whether a click selects the row or
        // expands it.
        if (node.children.size == 0) {
            if (node.isSelect) {
                node.isSelect = false
                unClickShow(textView)
                nodeInterface.unSelectNode(node)
            } else {
                node.isSelect = true
                clickShow(textView)
                nodeInterface.selectNode(node)
            }
        } else {
            // isExpanded is read before the adapter call, so the branch follows the state at click
            // time; the adapter call itself then changes that state.
            if (node.isExpanded) {
                // Collapses this node and any expanded nodes beneath it, and the ?. skips the call
                // when no adapter is attached.
                getAdapter()?.collapseAndChild(position)
                imageView.setImageResource(R.mipmap.operation_irelease_unflod_ic01)
            } else {
                hasChildShow(imageView)
                getAdapter()?.expandAndChild(position)
            }
        }
    }
}
