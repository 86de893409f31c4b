/*
 * Selectable study-year option whose beginYear serves as the checked id and beginYearDisplay as
 * the checked name.
 */
package cn.com.dratavo.a_common.data.model.bean

class StudyYearBean : SingleCheckBean() {
    val beginYear: String=""
    val beginYearDisplay: String=""

    override val checkedId: String get() {
        return beginYear
    }

    override val checkedName: String get() {
        return beginYearDisplay
    }
}
