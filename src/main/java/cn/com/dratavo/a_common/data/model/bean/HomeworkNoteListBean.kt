/*
 * Note list row; only isSelect and allNoteId can change after construction.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class HomeworkNoteListBean(
    val name: String = "",
    val id: String = "",
    var isSelect: Boolean = false,
    var allNoteId: String = ""
) : Serializable
