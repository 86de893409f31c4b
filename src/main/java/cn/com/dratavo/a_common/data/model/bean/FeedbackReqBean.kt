package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 反馈请求参数
 */
data class FeedbackReqBean(
    var type: Int = 2,
    var opinion: String = "",
    var phoneNum: String = "",
    var pdate: String = "",
    var homeworkArgs: FeedbackHomeworkBean? = null,
    var labels: ArrayList<Int> = ArrayList(),
    var logFile: String = "",
    var imageFiles: ArrayList<String> = ArrayList(),
): Serializable
