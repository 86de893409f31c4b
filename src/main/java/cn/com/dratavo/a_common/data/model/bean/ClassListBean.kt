/*
 * Serializable class record whose string fields default to empty, with a mutable isSelect flag.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class ClassListBean(
    val className: String = "",
    val classId: String = "",
    var isSelect: Boolean = false,
    val status: String = "",
) : Serializable
