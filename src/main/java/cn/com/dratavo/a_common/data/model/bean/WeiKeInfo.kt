/*
 * Holds one item's fields, each defaulting to an empty value, as a list entry that the adapter
 * library's section support can show as a header or a normal row, and that can be serialized.
 */
package cn.com.dratavo.a_common.data.model.bean

import com.chad.library.adapter.base.entity.SectionEntity
import java.io.Serializable

/**
 * Java serialization also writes each QuestionPicture in the list, so an instance with a non-empty
 * list fails to serialize unless that type is Serializable too.
 */
data class WeiKeInfo(
    val id: String = "",
    val microlectureShareId: String = "",
    val microlectureId: String = "",
    var unread: Boolean = false,
    val displaySize: String = "",
    val questionId: String = "",
    val shareTime: String = "",
    val fileUrl: String = "",
    val shareUserName: String = "",
    val createUserId: String = "",
    val fileName: String = "",
    var microlectureQuestionVos: ArrayList<QuestionPicture> = ArrayList(),
    override val isHeader: Boolean = false
): SectionEntity, Serializable
