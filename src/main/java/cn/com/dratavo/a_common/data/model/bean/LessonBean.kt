/*
 * Exposes a lesson as a single-check item, so the inherited checked id and name read directly from
 * lessonId and lessonName.
 */
package cn.com.dratavo.a_common.data.model.bean

class LessonBean : SingleCheckBean(){
    override val checkedId: String
        get() = lessonId
    override val checkedName: String
        get() = lessonName
    val lessonId = ""
    val lessonName = ""
}
