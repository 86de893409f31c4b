package cn.com.dratavo.a_common.data.model.bean.homeworknode

import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Description: 作业布置选择题目节点实体类（第五级）
 **/
data class FifthNode(
    val id: String = "",
    val pid: String = "",
    val level: String = "",
    val seq: String = "",
    val name: String = "",
    override val childNode: MutableList<BaseNode> = mutableListOf(),
    var isSelect:Boolean = false
) : BaseNode()
