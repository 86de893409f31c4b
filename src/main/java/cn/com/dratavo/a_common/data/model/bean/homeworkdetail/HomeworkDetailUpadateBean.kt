/*
 * Carries an accuracy string alongside a read-only list of questions.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

data class HomeworkDetailUpadateBean(
    val accuracy: String,
    val seqList: List<Seq>
)
