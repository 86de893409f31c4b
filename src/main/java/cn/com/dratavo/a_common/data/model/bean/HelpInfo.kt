package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 * @description: App帮助信息
 */
data class HelpInfo(
    val docName: String = "",
    val docUrl: String = ""
) : Serializable
