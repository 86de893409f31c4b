/*
 * Drives a five-level collapsible tree list: each level's node class is mapped to a view type, and
 * each type is drawn and handles clicks through its own provider. Every provider is handed the
 * adapter's nodeInterface, so selection changes from any level reach one listener that the
 * concrete subclass supplies.
 */
package cn.com.dratavo.b_module_home.adapter

import cn.com.dratavo.a_common.data.model.bean.homeworknode.FifthNode
import cn.com.dratavo.a_common.data.model.bean.homeworknode.FirstNode
import cn.com.dratavo.a_common.data.model.bean.homeworknode.FourthNode
import cn.com.dratavo.a_common.data.model.bean.homeworknode.SecondNode
import cn.com.dratavo.a_common.data.model.bean.homeworknode.ThirdNode
import cn.com.dratavo.b_module_home.adapter.provider.FifthProvider
import cn.com.dratavo.b_module_home.adapter.provider.FirstProvider
import cn.com.dratavo.b_module_home.adapter.provider.FourthProvider
import cn.com.dratavo.b_module_home.adapter.provider.SecondProvider
import cn.com.dratavo.b_module_home.adapter.provider.ThirdProvider
import cn.com.dratavo.b_module_home.adapter.provider.TreeNodeInterface
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

abstract class HomeworkSectionAdapter : BaseNodeAdapter() {
    /**
     * Supplied by subclasses and must be usable by the first click, because providers read it at
     * that point and cache it.
     */
    abstract val nodeInterface: TreeNodeInterface

    init {
        // The getter defers reading nodeInterface because this block runs before any subclass
        // property is initialised, so reading it here could see it unset.
        addNodeProvider(object : FirstProvider() {
            override val treeNodeInterface: TreeNodeInterface
                get() = this@HomeworkSectionAdapter.nodeInterface
        })
        addNodeProvider(object : SecondProvider() {
            override val treeNodeInterface: TreeNodeInterface
                get() = this@HomeworkSectionAdapter.nodeInterface
        })
        addNodeProvider(object : ThirdProvider() {
            override val treeNodeInterface: TreeNodeInterface
                get() = this@HomeworkSectionAdapter.nodeInterface
        })
        addNodeProvider(object : FourthProvider() {
            override val treeNodeInterface: TreeNodeInterface
                get() = this@HomeworkSectionAdapter.nodeInterface
        })
        addNodeProvider(object : FifthProvider() {
            override val treeNodeInterface: TreeNodeInterface
                get() = this@HomeworkSectionAdapter.nodeInterface
        })
    }

    /**
     * The numbers must match each provider's itemViewType (1 to 5); any other node class yields
     * -1, which no registered provider handles.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when (node) {
            is FirstNode -> 1
            is SecondNode -> 2
            is ThirdNode -> 3
            is FourthNode -> 4
            is FifthNode -> 5
            else -> -1
        }
    }
}
