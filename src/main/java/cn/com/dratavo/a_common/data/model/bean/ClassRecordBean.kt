package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 * classId 班级Id
 * classStatus 课程状态
 * createDate 创建时间
 * lessonName 课程名称
 * startTime 上课开始时间
 * endTime 上课完成时间
 * hlsAddress 回放hls地址
 * rtmpAddress 回放地址
 * teacherName 老师
 */
data class ClassRecordBean(
        val courseRecordId : String = "",

        var socketGroupId :String = "",

        val classId :String = "",

        val classStatus:String = "",

        val teacherName:String = "",

        val lessonName:String = "",

        val createDate:String = "",

        var startTime:String = "",

        var endTime:String = "",

        var rtmpAddress:String = "",

        val hlsAddress:String = ""
):Serializable
