package cn.com.dratavo.a_common.data.model.bean

/**
 * description: 历史登录账号
 */
data class HistoryAccount(
    // 账号
    var accountName: String = "",
    // 用户名
    var userName: String = "",
    // 学校名
    var schoolName: String? = null,
    // 学校标识
    var schoolKey: String = "",
    // 密码
    var pwd: String = ""
)
