package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

/**
 * @description : H5 页面 item 项
 */
data class H5ItemBean(
    // 类型
    var type: String = "",
    // 作业 ID
    var testId: String = "",
    // 题目 ID
    var questionId: String = "",
    // 小题 ID
    var smallTopicId: String = ""
) : Serializable
