/*
 * Holds the type, question id and list index of one clicked question.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

data class ClickQuestionBean(
    var typeId: String,
    var questionId: String,
    var position: Int, //index
)
