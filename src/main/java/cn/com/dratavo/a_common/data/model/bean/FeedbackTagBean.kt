/*
 * Serializable tag with a name and id; only isSelect can change after creation.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class FeedbackTagBean(
    val name: String = "",
    val id: String = "",
    var isSelect: Boolean = false,
): Serializable
