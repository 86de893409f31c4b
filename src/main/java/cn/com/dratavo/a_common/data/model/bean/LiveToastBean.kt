package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 * Describe:直播tab点击对应title toast实体类
 */
data class LiveToastBean(var title:String="") : Serializable
