package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 * Describe:直播tab回放界面实体类
 */
data class LiveReviewBean(val seq:Int, val videoName:String="", val videoUrl:String="") : Serializable
