package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

import java.io.Serializable

/**
 * 微课区域
 */
data class MicrolectureArea(var questionId:String,var page:String,var xPos:String,var yPos:String,var width:String,var height:String,var microlectureUrl:String):Serializable
