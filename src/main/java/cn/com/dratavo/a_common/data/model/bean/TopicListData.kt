/*
 * Serializable topic entry: total, id, display name and a mutable selection flag.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class TopicListData(
    val total: String = "",
    val id: String = "", var name: String = "",//显示的文字
    var isSelected:Boolean = false,

    ): Serializable
