/*
 * Serializable holder for the homework before or after the current one: nullable string ids that
 * default to empty, plus a flag for whether it comes from the dot-matrix previous-homework screen.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

import java.io.Serializable

/**
 * 前一份或下一份作业
 */
data class PreOrNextHomework(
    // 作业名称
    var name: String? = "",
    // 班级id
    var classId: String? = "",
    // 考试(班级作业)ID
    var testId: String? = "",
    // 课程id
    var courseId: String? = "",
    // 0：未完成，1：已完成，2：需订正，3：已订正
    var homeworkStatus: String? = "",
    // 课节id
    var lessonId: String? = "",
    // 是否来自点阵前一份作业页面
    var fromDotPreActivity: Boolean = false
) : Serializable {

    /**
     * True only when the status is exactly "0" (unfinished), so null, "", "1", "2" and "3" all
     * give false.
     */
    fun isEmpty(): Boolean {
        return homeworkStatus == "0"
    }
}
