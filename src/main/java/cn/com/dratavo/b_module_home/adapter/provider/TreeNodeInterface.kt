/*
 * Listener that providers call when a childless tree row is selected or deselected.
 */
package cn.com.dratavo.b_module_home.adapter.provider

import com.chad.library.adapter.base.entity.node.BaseNode

interface TreeNodeInterface {
    /**
     * 选中节点
     */
    fun selectNode(node: BaseNode)

    /**
     * 未选中节点
     */
    fun unSelectNode(node: BaseNode)
}
