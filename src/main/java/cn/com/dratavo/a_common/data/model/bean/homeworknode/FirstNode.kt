/*
 * Holds one expandable top-level node of the question-selection tree, with its ids, level, order,
 * name, adapter child nodes and a mutable selection flag.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworknode

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Description: 作业布置选择题目节点实体类（第一级）
 **/
data class FirstNode(
    val children: ArrayList<FirstNode> = arrayListOf(),
    val id: String = "",
    val pid: String = "",
    val level: String = "",
    val seq: String = "",
    val name:String,
    override var childNode: MutableList<BaseNode>,
    var isSelect:Boolean = false
) : BaseExpandNode(){
    /**
     * Each node starts collapsed, hiding childNode until expanded.
     */
    init {
        isExpanded = false
    }
}
