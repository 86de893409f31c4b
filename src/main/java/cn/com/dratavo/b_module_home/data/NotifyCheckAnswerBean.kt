package cn.com.dratavo.b_module_home.data

/**
 * 通知检查答案的bean
 */
data class NotifyCheckAnswerBean(
    val userId: String = "",
    val eventType: Int = 201,
    var printId: String = "",
    var submitCourseId: String = ""
)
