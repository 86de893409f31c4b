/*
 * Serializable data holder for test, class and course ids, page and sequence lists, and a print
 * id.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

import android.text.TextUtils
import java.io.Serializable

data class CheckBefore(
    var testId: String,
    var classId: String,
    var courseId: String,
    var homeworkName: String?,
    var isAfter: Boolean = false,
    private val printId: String,
    var list: List<PageBean>,
    var seqList: List<Seq>
) : Serializable {
    /**
     * Returns an empty string for a null or empty printId, so callers get a non-null value.
     */
    fun getPrintId(): String {
        return if (TextUtils.isEmpty(printId)) "" else printId
    }
}
