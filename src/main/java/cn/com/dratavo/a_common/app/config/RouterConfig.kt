/*
 * Route path constants. Each value is a leading slash, a group segment and a page name, and
 * screens name their destinations by these strings.
 */
package cn.com.dratavo.a_common.app.config

object RouterConfig {
    const val LOGIN = "/login/LoginActivity"
    const val MAIN = "/main/MainActivity"
    const val GUIDE = "/main/GuideActivity"
    const val HOMEWORK_DETAIL = "/homework/HomeworkDetailActivity"
    const val HOMEWORK_SINGLE_DETAIL = "/homework/HomeworkSingleDetailActivity"
    const val PEN = "/mine/SmartPenDetailActivity"
    const val CLASS_LIVE = "/class/live"

    const val WEI_PLAY = "/mine/WeiPlayActivity"
}
