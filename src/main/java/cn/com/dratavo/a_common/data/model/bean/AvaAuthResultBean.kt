package cn.com.dratavo.a_common.data.model.bean

/**
 * Answer of the third-party ticket checks (checkAvaTicket / checkQxlTicket): what the follow-up
 * token login needs.
 */
data class AvaAuthResultBean(
    var thirdProjectCode: String = "",
    var thirdToken: String = "",
    var qlAppKey: String = "",
    var thirdSchoolId: String = ""
)
