/*
 * Builds WebView addresses: fixed absolute agreement pages, plus hash-route paths appended to a
 * host chosen at call time. getH5Url asks getH5HostUrl for the host on every call, so a change to
 * the cached user shows up at once.
 */
package cn.com.dratavo.a_common.app.config

import cn.com.dratavo.a_common.app.network.ApiService
import cn.com.dratavo.a_common.app.util.CacheUtil

/**
 * @description: WebView相关配置类
 * @ClassFullName cn.com.dratavo.a_common.app.config.WebViewConfig
 */
object WebViewConfig {
    //协议相关H5
    const val URL_USER_AGREEMENT: String = "https://www.edu-app.example/productcenter/homework_student/userAgreement.html"
    const val URL_PRIVACY_POLICY: String = "https://www.edu-app.example/productcenter/homework_student/privacyPolicy.html"


    //本地H5路由地址
    //学习报告
    const val CLASS_REPORT: String = "/learningReport"

    //班级题库
    const val CLASS_BANK_H5: String = "/classQuestionBank"

    //错题详情
    const val ERROR_DETAIL: String = "/errorDetails"

    //报告详情
    const val HOMEWORK_DETAIL: String = "/singleDetails"

    //统计
    const val STATISTICS: String = "/statistics"

    const val WQ_STATISTICS: String = "/wqStatistics"

    //查看解析
    const val CHECK_ANSWER: String = "/homework/detail"
    /**
     * 获取H5基础地址
     */
    private fun getH5HostUrl(): String{
       // Uses the cached user's hostUrl when it is present and non-empty, otherwise the server
       // constant. getUser is called up to three times for each lookup.
       return if (CacheUtil.getUser() != null && !CacheUtil.getUser()?.hostUrl.isNullOrEmpty()){
            CacheUtil.getUser()?.hostUrl.toString()
        }else {
            ApiService.SERVER_URL_CLOUD
        }
    }

    /**
     * H5相对路径拼接规则：
     * @param path 相对路径，例如：/singleDetails、/statistics、/classQuestionBank、/learningReport
     * @return h5仓库所部署上线的服务器URL地址+"/html/homework_student/dist/index.html#"+相对路径path
     */
    fun getH5Url(path: String): String{
        // trimEnd removes trailing slashes so that only one separates host and path. For example,
        // a host ending in '/' plus path /statistics yields
        // host/html/homework_student/dist/index.html#/statistics.
        return "${getH5HostUrl().trimEnd('/')}/html/homework_student/dist/index.html#${path}"
    }
}
