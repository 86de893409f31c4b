/*
 * Serializable record of one homework message: the sender id, teacher name, creation time, text
 * and a mutable status that defaults to 1.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class MessageInfo(
    val homeworkMessageUserId: String = "",
    val teacherName: String = "",
    val createTime: Long = 0,
    val message: String = "",
    var status: Int = 1
):Serializable
