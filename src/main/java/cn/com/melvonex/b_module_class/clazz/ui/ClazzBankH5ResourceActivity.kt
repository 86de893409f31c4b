/*
 * Shows a question-bank test as an H5 page in a WebView and reacts to events sent from the page.
 * initView reads the ids that launch put in the intent, binds swipe-to-refresh, and calls loadH5.
 * loadH5 builds the URL and registers a listener whose callbacks update the title and index
 * counter, or pass the raw JSON to JsPlay to open image or dot-matrix viewers. The WebView is
 * destroyed together with the activity.
 */
package cn.com.melvonex.b_module_class.clazz.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.clazz.util.JsPlay
import cn.com.melvonex.b_module_class.clazz.viewmodel.VmClassTrackDetail
import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.util.GsonUtils
import cn.com.dratavo.a_common.app.widget.webview.MyWebView
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil
import cn.com.dratavo.a_common.ui.base.BaseActivity
import com.blankj.utilcode.util.SpanUtils
import kotlinx.android.synthetic.main.activity_class_track_detail_bank_h5.*

class ClazzBankH5ResourceActivity : BaseActivity<VmClassTrackDetail>() {

    private lateinit var testId: String
    private lateinit var testName: String

    override fun layoutId(): Int = R.layout.activity_class_track_detail_bank_h5

    companion object {
        fun launch(context: Context, testId: String, testName: String) {
            val intent = Intent(context, ClazzBankH5ResourceActivity::class.java).apply {
                putExtra("testId", testId)
                putExtra("testName", testName)
            }
            context.startActivity(intent)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty string, which still goes into the URL as testId.
        testId = (intent?.getStringExtra("testId") ?: "")
        testName = (intent?.getStringExtra("testName") ?: "")

        initTitleBar(testName)

        webView.bindSwipeRefreshLayout(swipeRefreshLayout)
        loadH5(testId)
    }

    private fun loadH5(testId: String) {
        // The URL is built in order: the H5 path, then the common parameters, then testId appended
        // last.
        var url = WebViewConfig.getH5Url("/classQuestionBank")
        url = WebViewUtil.addCommonParams(url)
        url = WebViewUtil.addUrlParams(url, "testId", testId)

        webView.loadUrl(url)
        webView.setOnEventListener(object : MyWebView.OnJsListener {
            override fun changePage(objString: String) {
                // If parsing yields null, the event is ignored and the title stays as it was.
                GsonUtils.jsonToBean(objString, JsPlay.JsTitleBean::class.java)
                    ?.let {
                        initTitleBar(it.title)
                        // The counter reads index/sum, for example "3/10", with the index
                        // highlighted and set to the dp_18 size.
                        SpanUtils.with(findViewById<TextView>(R.id.tv_index))
                            .append(it.index)
                            .setForegroundColor(
                                ContextCompat.getColor(
                                    mActivity,
                                    R.color.color_38c3a1
                                )
                            )
                            .setFontSize(
                                resources.getDimension(R.dimen.dp_18).toInt()
                            )
                            .append("/")
                            .append(it.sum)
                            .create()
                    }
            }

            override fun playPhoto(objString: String) {
                // The JSON string is passed on unchanged, and JsPlay handles both parsing and
                // opening the viewer.
                JsPlay.toPlayImageList(
                    mActivity,
                    objString
                )
            }

            override fun playDotMatrix(objString: String) {
                JsPlay.toPlayDotMatrixList(
                    mActivity,
                    objString
                )
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // The safe call skips destroy if the synthetic view lookup returns null at this point.
        webView?.destroy()
    }

}
