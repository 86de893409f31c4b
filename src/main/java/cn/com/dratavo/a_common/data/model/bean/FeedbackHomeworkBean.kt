/*
 * Serializable homework entry for feedback, with a mutable selection flag; FeedbackReqBean carries
 * one as homeworkArgs.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class FeedbackHomeworkBean(
    var isSelect: Boolean = false,
    var lessonId: String = "",
    var lessonName: String = "",
    val homeworkId: String = "",
    val homeworkName: String = "",
    val homeworkTypeName: String = "",
): Serializable
