/*
 * Holds one expandable tree entry, linked to its parent by pid; the adapter shows childNode, while
 * the children list is kept separately.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworknode

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

data class SecondNode(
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
        // Starts collapsed, so childNode stays hidden until the node is expanded.
        isExpanded = false
    }
}
