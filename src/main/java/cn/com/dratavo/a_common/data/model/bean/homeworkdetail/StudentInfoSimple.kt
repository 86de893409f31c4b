package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

import java.io.Serializable

/**
 * @className StudentInfoSimple
 * @packName cn.com.dratavo.a_common.data.model.bean.homeworkdetail
 */
data class StudentInfoSimple(
    val userId:String = "",
    val userName:String = ""
): Serializable
