/*
 * Lesson name and id with a mutable selection flag; Serializable.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class SubjectListBean(
    val lessonName: String = "",
    val lessonId: String = "",
    var isSelect: Boolean = false
) : Serializable
