/*
 * Serializable holder of appid, corpId and url strings, each empty by default.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class FeedbackWxKfBean(
    val appid: String = "",
    val corpId: String = "",
    val url: String = ""
): Serializable
