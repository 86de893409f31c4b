/*
 * Opens the answer-checking H5 page in a web view, building its URL from a host, a session token
 * and class, course and test ids. It then logs that URL with the token masked.
 */
package cn.com.dratavo.b_module_home.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.widget.webview.CommonWebview
import java.net.URLEncoder

/**
 * By default hostUrl is URL-encoded in UTF-8 so its own ':' and '/' stay inside one query value.
 * The token and ids are inserted as they are.
 */
class CheckAnswerWebview @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int? = 0,
    hostUrl: String,
    jsessionid: String,
    currentClassId: String,
    currentCourseId: String,
    currentTestId: String,
    url: String = "${WebViewConfig.getH5Url(WebViewConfig.CHECK_ANSWER)}?host=${
        URLEncoder.encode(
            hostUrl,
            "UTF-8"
        )
    }&token=$jsessionid&classId=$currentClassId&courseId=$currentCourseId&testId=$currentTestId"
) : CommonWebview(
    context,
    attributeSet,
    defStyleAttr,
    url
) {
    private var TAG = "CheckAnswerWebview"

    /**
     * The isNotEmpty guard is needed because replacing an empty string would insert "***" between
     * every character of the URL.
     */
    init {
        // The session token is masked so it never reaches the log
        val loggedUrl = if (jsessionid.isNotEmpty()) url.replace(jsessionid, "***") else url
        Log.e(TAG, "URL---$loggedUrl")
    }
}
