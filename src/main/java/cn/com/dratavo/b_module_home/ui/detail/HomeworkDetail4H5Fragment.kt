/*
 * Shows a homework detail page in a web view and reloads it whenever a
 * "homework_detail_refresh_h5" event arrives on the LiveBus. The page's JS callbacks record the
 * active tab and open a video player route. Each reload passes the event's class, course and test
 * ids plus the last recorded tab index, so a refresh keeps the user's tab.
 */
package cn.com.dratavo.b_module_home.ui.detail

import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.widget.webview.MyWebView
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil.addCommonParams
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil.addUrlParams
import cn.com.dratavo.a_common.data.model.bean.GoErrorDetailsBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PreOrNextHomework
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_home.R
import com.alibaba.android.arouter.launcher.ARouter
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class HomeworkDetail4H5Fragment: BaseFragment<BaseViewModel>() {

    /**
     * Starts at 1 until the page reports a tab switch; only read when the next URL is built.
     */
    private var tabIndex = 1
    override fun layoutId(): Int = R.layout.fragment_homework_detail_h5

    override fun initView(savedInstanceState: Bundle?) {
        // Links the pull-to-refresh gesture to the web view; both views are looked up by id on
        // each call rather than cached.
        view?.findViewById<MyWebView>(R.id.webView)?.bindSwipeRefreshLayout(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout))
        view?.findViewById<MyWebView>(R.id.webView)?.setOnEventListener(object : MyWebView.OnJsListener{
            override fun onTabSwitch(index: Int) {
                tabIndex = index
            }

            override fun playVideo(url: String) {
                // Hands the video URL from the page to the player route as the "url" extra.
                ARouter.getInstance().build("/mine/WeiPlayActivity").withString("url", url).navigation()
            }

            override fun goErrorDetail(goErrorDetailsBean: GoErrorDetailsBean) {

            }

        })
    }

    override fun createObserver() {
        super.createObserver()
        // Observed with the fragment as owner, so events are delivered only while it is active.
        LiveBus.get().subscribe("homework_detail_refresh_h5", PreOrNextHomework::class.java).observe(this) {
           updateWebView(it)
        }
    }

    private fun updateWebView(reqHomeworkBean: PreOrNextHomework) {
        // Common parameters are added before the ids, and tabIndex is taken at load time, not when
        // the event was posted.
        val url = WebViewConfig.getH5Url("/homework/detail")
            .let { it.addCommonParams() }   // 添加通用参数
            .let { it.addUrlParams("classId", reqHomeworkBean.classId) }
            .let { it.addUrlParams("courseId", reqHomeworkBean.courseId) }
            .let { it.addUrlParams("testId", reqHomeworkBean.testId) }.let {
                it.addUrlParams("tabIndex", tabIndex.toString())
            }
        view?.findViewById<MyWebView>(R.id.webView)?.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<MyWebView>(R.id.webView)?.destroy()
    }
}
