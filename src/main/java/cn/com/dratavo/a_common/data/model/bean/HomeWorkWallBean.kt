/*
 * Describes a homework wall card: type fields plus its per-question entries, all serializable
 * together.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class HomeWorkWallBean(
    var courseType: String,
    var cardType: String,
    var excellent: String,
    var wrong: String,
    var questionList: ArrayList<HomeWorkWallSeqBean>
) : Serializable
