package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

/**
 * 单题识别
 */
class SingleQuestionRecognitionBean(
    var applyAnswer: String = "",
    var questionId: String = ""
)
