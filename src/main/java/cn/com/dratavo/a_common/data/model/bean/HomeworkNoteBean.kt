package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 * Exposes the inherited id and name as the checked id and name for single-choice selection.
 */
class HomeworkNoteBean : SingleCheckBean(),Serializable {
    val homeworkBookId: String = ""
    val type: String = ""


    override fun getCheckedId(): String {
        return this.id
    }

    override fun getCheckedName(): String {
        return this.name
    }
}
