/*
 * Homework set with id, name and a FirstNode list, all defaulting to empty.
 */
package cn.com.dratavo.a_common.data.model.bean

import cn.com.dratavo.a_common.data.model.bean.homeworknode.FirstNode

data class DefaultHomeworkBean(
    val id: String = "",
    val name: String = "",
    val homework: ArrayList<FirstNode> = ArrayList()
)
