/*
 * Shows a homework detail web page inside a swipe-to-refresh layout, addressed by the course and
 * test ids passed in the launching intent. initView reads the extras and sets the title, wires the
 * refresh gesture, registers the page's script callbacks, and only then loads the URL. Those
 * callbacks open the video player screen or the single-question detail screen through ARouter
 * routes. The web view is destroyed together with the activity.
 */
package cn.com.melvonex.b_module_class.clazz.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.clazz.viewmodel.VmClassTrackDetail
import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.widget.webview.MyWebView
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil
import cn.com.dratavo.a_common.data.model.bean.GoErrorDetailsBean
import cn.com.dratavo.a_common.ui.base.BaseActivity
import com.alibaba.android.arouter.launcher.ARouter

class ClazzHomeworkResourceActivity : BaseActivity<VmClassTrackDetail>() {
    private lateinit var testId: String
    private lateinit var courseId: String
    private lateinit var testName: String

    override fun layoutId(): Int {
        return R.layout.activity_class_track_detail_bank_h5
    }

    override fun initView(savedInstanceState: Bundle?) {

        // A missing extra becomes an empty string, so every lateinit field is set before
        // updateWebView reads it, and the URL then carries an empty value rather than failing.
        testId = intent?.getStringExtra("testId") ?: ""
        courseId = intent?.getStringExtra("courseId") ?: ""
        testName = intent?.getStringExtra("testName") ?: ""

        initTitleBar(testName)

        val layout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The spinner is cleared at once rather than when the page finishes, and reload requests
        // the page that is already loaded, so the ids are not added again.
        layout?.setOnRefreshListener {
            val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipeRefresh?.isRefreshing = false
            findViewById<MyWebView>(R.id.webView)?.reload()
        }

        // The listener is registered before loadUrl so that calls the page makes while it loads
        // already reach it.
        initWebView()
        updateWebView()
    }

    private fun updateWebView() {
        // The address grows in steps: the base path, then the common parameters, then courseId and
        // testId as query parameters.
        val link = WebViewConfig.getH5Url("/homework/detail")
        val new1 = WebViewUtil.addCommonParams(link)
        val new2 = WebViewUtil.addUrlParams(new1, "courseId", courseId)
        val new3 = WebViewUtil.addUrlParams(new2, "testId", testId)
        findViewById<MyWebView>(R.id.webView)?.loadUrl(new3)
    }

    private fun initWebView() {
        findViewById<MyWebView>(R.id.webView)?.setOnEventListener(object : MyWebView.OnJsListener {
            // Tab switches from the page are ignored here.
            override fun onTabSwitch(index: Int) {
            }

            override fun playVideo(playUrl: String) {
                ARouter.getInstance().build("/mine/WeiPlayActivity")
                    .withString("url", playUrl).navigation()
            }

            // The homework id, the list of question ids and the current index are forwarded so the
            // detail screen can open at that question.
            override fun goErrorDetail(bean: GoErrorDetailsBean) {
                ARouter.getInstance().build("/homework/HomeworkSingleDetailActivity")
                    .withString("homeworkId", bean.homeworkId)
                    .withStringArrayList("questionList", bean.questionIds)
                    .withInt("position", bean.curIndex)
                    .navigation()
            }
        })
    }

    companion object{

        /**
         * These extra keys must match the ones initView reads; testName also becomes the title bar
         * text.
         */
        fun launch(context: Context, testId: String, courseId: String, testName: String) {
            val intent = Intent(context, ClazzHomeworkResourceActivity::class.java)
            intent.putExtra("testId", testId)
            intent.putExtra("courseId", courseId)
            intent.putExtra("testName", testName)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val webView = findViewById<MyWebView>(R.id.webView)
        // Releases the web view with the activity; the lookup is null-safe in case the view is
        // missing from the layout.
        webView?.destroy()
    }


}
