/*
 * One question entry on a homework wall card, listing its users.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class HomeWorkWallSeqBean(
    var seq: String,
    var questionNumber: String,
    var subQuestionTypeId:String,
    var excellent: String,
    var wrong: String,
    var paperUrls: ArrayList<String>?,
    var userList: ArrayList<HomeWorkWallSeqUserBean>
) : Serializable
