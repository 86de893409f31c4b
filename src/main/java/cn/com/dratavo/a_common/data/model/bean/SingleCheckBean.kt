package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 * Subclasses choose which fields act as the selectable id and display name. Serializable, so a
 * serializable subclass keeps id, name and isSelected.
 */
abstract class SingleCheckBean : Serializable {
    abstract val checkedId:String
    abstract val checkedName:String

    val id: String=""
    val name: String=""

    /**
     * Selection state is mutable and starts false for every new instance.
     */
    var isSelected: Boolean = false
}
