/*
 * Holds one expandable fourth-level node of the question-selection tree; unlike the first level,
 * name defaults to empty and childNode cannot be reassigned.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworknode

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Description: 作业布置选择题目节点实体类（第四级）
 **/
data class FourthNode(
    val children: ArrayList<FirstNode> = arrayListOf(),
    val id: String = "",
    val pid: String = "",
    val level: String = "",
    val seq: String = "",
    val name: String = "",
    override val childNode: MutableList<BaseNode>,
    var isSelect:Boolean = false
) : BaseExpandNode(){
    /**
     * Each node starts collapsed, hiding childNode until expanded.
     */
    init {
        isExpanded = false
    }
}
