/*
 * Mirrors SecondNode: one expandable entry tied to its parent through pid, with the user's choice
 * tracked in the mutable isSelect flag.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworknode

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

data class ThirdNode(
    val children: ArrayList<FirstNode> = arrayListOf(),
    val id: String = "",
    val pid: String = "",
    val level: String = "",
    val seq: String = "",
    val name: String = "",
    override val childNode: MutableList<BaseNode> = ArrayList(),
    var isSelect: Boolean = false
) : BaseExpandNode() {
    init {
        // Each instance begins collapsed, however childNode was filled.
        isExpanded = false
    }

}
