/*
 * Holds the previous and next homework entries; neither may be null.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

data class HomeworkDetailPreAndNext(
    var nextHomework: PreOrNextHomework,
    var preHomework: PreOrNextHomework
)
