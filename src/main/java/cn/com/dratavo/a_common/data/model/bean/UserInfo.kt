package cn.com.dratavo.a_common.data.model.bean

/**
 * Logged-in student profile, as returned by the login calls and cached as JSON by CacheUtil.
 * Every field has a default so Gson builds it through the no-arg constructor.
 */
data class UserInfo(
    var jsessionid: String = "",
    var userId: String = "",
    var shortUserId: String? = null,
    var studentNo: String = "",
    var userName: String = "",
    var photo: String? = null,
    var mobileNo: String? = null,
    var schoolKey: String = "",
    var schoolName: String? = null,
    var gradeName: String? = null,
    var lessonId: String = "",
    var noteId: String? = null,
    var beginYear: String = "",
    var beginYearDisplay: String? = null,
    var hostUrl: String = "",
    var optSupportUrl: String? = null,
    var customerServicePhone: String? = null,
    var dotFlyFix: Int = 0,
    var forwardSocketIp: String? = null,
    var forwardSocketPort: String? = null,
    var dotmatrixSocketIp: String = "",
    var dotmatrixSocketPort: String = ""
) {
    /** beginYear, or "" when the server sent none. */
    val beginYearNotNull: String
        get() = beginYear.orEmpty()
}
