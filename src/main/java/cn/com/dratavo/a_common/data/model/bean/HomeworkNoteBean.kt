/*
 * Note bean that overrides SingleCheckBean's checked id and name with its own inherited id and
 * name.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

class HomeworkNoteBean : SingleCheckBean(),Serializable {
    val homeworkBookId: String = ""
    val type: String = ""


    override val checkedId: String get() {
        return this.id
    }

    override val checkedName: String get() {
        return this.name
    }
}
