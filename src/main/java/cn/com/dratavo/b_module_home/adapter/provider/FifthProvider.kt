/*
 * Renders the deepest tree level, which has no expand arrow, and toggles the row's selection on
 * each click.
 */
package cn.com.dratavo.b_module_home.adapter.provider

import android.view.View
import android.widget.TextView
import cn.com.dratavo.a_common.data.model.bean.homeworknode.FifthNode
import cn.com.dratavo.b_module_home.R
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class FifthProvider : SelectBaseProvider() {
    override val itemViewType: Int
        get() = 5

    override val layoutId: Int get() = R.layout.module_homework_section_five_item

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        // The cast throws if getItemType ever routes another node class to type 5.
        val node = item as FifthNode
        helper.setText(R.id.tv_section, node.name)
    }

    /**
     * Every click flips isSelect, restyles the label to match and reports the new state to
     * nodeInterface, so the listener and the flag stay in step.
     */
    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val node = data as FifthNode
        val textView = helper.getView<TextView>(R.id.tv_section)
        if (node.isSelect) {
            node.isSelect = false
            unClickShow(textView)
            nodeInterface.unSelectNode(node)
        } else {
            node.isSelect = true
            clickShow(textView)
            nodeInterface.selectNode(node)
        }
    }


}
