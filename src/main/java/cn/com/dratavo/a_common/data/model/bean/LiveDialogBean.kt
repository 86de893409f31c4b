package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 * Describe:直播tab点击dialog
 */
data class LiveDialogBean(var title:String="",var tips:String="") : Serializable
