/*
 * Draws top-level tree rows and handles their clicks. A row without children acts as a selectable
 * leaf and reports each toggle to nodeInterface. A row with children acts as a folder: its arrow
 * icon follows its expansion state, and a click expands or collapses it through the owning node
 * adapter.
 */
package cn.com.dratavo.b_module_home.adapter.provider

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.com.dratavo.a_common.data.model.bean.homeworknode.FirstNode
import cn.com.dratavo.b_module_home.R
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class FirstProvider : SelectBaseProvider() {
    override val itemViewType: Int
        get() = 1

    override val layoutId: Int get() = R.layout.module_homework_section_one_item

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val node = item as FirstNode
        helper.setText(R.id.tv_section, node.name)
        val textView = helper.getView<TextView>(R.id.tv_section)
        val imageView = helper.getView<ImageView>(R.id.iv_nav)
        // Parents are always drawn in the unselected style; only leaves show the selected colour
        // and trailing icon.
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

    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        // This is null when the provider is not attached to an adapter, and every adapter call
        // below is then skipped.
        val adapter = getAdapter()
        val node = data as FirstNode
        val textView = helper.getView<TextView>(R.id.tv_section)
        val imageView = helper.getView<ImageView>(R.id.iv_nav)
        if (node.children.size == 0) {
            if (node.isSelect) {
                unClickShow(textView)
                textView.typeface = Typeface.DEFAULT_BOLD
                node.isSelect = false
                nodeInterface.unSelectNode(node)
            } else {
                node.isSelect = true
                clickShow(textView)
                nodeInterface.selectNode(node)
            }
        } else {
            // The node is toggled first, so the isExpanded check below sees the new state rather
            // than the state at click time.
            adapter?.expandOrCollapse(position, true, true, 0)
            if (node.isExpanded) {
                // After expanding, position + 1 is the first child row, and this call also expands
                // that child and its descendants.
                adapter?.expandAndChild(position + 1, true, true, 0)
                imageView.setImageResource(R.mipmap.operation_irelease_unflod_ic01)
            } else {
                // The node is collapsed together with any expanded descendants so that their rows
                // are removed as well.
                hasChildShow(imageView)
                val nextPosition = position + 1
                val currentAdapter=adapter
                if (currentAdapter?.data?.size == nextPosition) {
                    adapter?.collapseAndChild(
                        position,
                        true,
                        true,
                        0
                    )
                } else {
                    adapter?.collapseAndChild(
                        position,
                        true,
                        true,
                        0
                    )
                }
            }
        }

    }
}
