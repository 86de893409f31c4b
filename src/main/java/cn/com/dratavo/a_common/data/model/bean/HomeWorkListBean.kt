/*
 * Holds one homework list entry, mostly as nullable strings, plus a mutable isSelect flag that
 * starts false; it is Serializable so it can be passed whole.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 * @description: 作业列表
 */
data class HomeWorkListBean(
    val accuracy: String?,
    val accuracyStr: String?,
    val classId: String?,
    val correctStatus: Int,
    val correctStatusStr: String?,
    val courseId: String?,
    val createTimeStr: String?,
    val gradeStr: String?,
    val id: String?,
    val lessonName: String?,
    val lessonId: String?,
    val name: String?,
    val testId: String?,
    val noteId: String?,
    // 批语抽查标记（1，已检查）
    val checkStatus: String?,
    var isSelect: Boolean = false
) : Serializable {
    /**
     * True only when checkStatus is exactly "1"; null or any other value, such as "0", gives
     * false.
     */
    val isChecked: Boolean
        get() = checkStatus == "1"
}
