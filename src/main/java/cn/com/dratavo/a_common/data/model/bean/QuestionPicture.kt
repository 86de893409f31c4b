/*
 * Immutable, serializable record of a test id, a question id and a question parameter.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class QuestionPicture(
    val testId: String = "",
    val questionId: String = "",
    val questionParam: String = "",
):Serializable
