/*
 * A WebView for JavaScript pages that runs a second, script-driven reload after each load, helps a
 * SwipeRefreshLayout refresh it, and passes calls from JavaScript to one listener. Page scripts
 * call methods on the object registered as AndroidJs. Each method forwards its string, sometimes
 * parsed first, to the OnJsListener set by setOnEventListener, and does nothing while no listener
 * is set. loadUrl arms reloadAfterLoad, and the client's onPageFinished clears it and runs the
 * reload once.
 */
package cn.com.dratavo.a_common.app.widget.webview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.dratavo.a_common.app.util.GsonUtils
import cn.com.dratavo.a_common.data.model.bean.GoErrorDetailsBean

import org.json.JSONObject

open class MyWebView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    WebView(context, attributeSet) {

    private var onJsListener: OnJsListener? = null

    /**
     * Only the first page finish after a loadUrl sees this set. It is cleared before the script
     * runs, so the reloaded page does not reload again.
     */
    private var reloadAfterLoad = false

    init {
        initWebView()
    }

    private fun initWebView() {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true      // LocalStorage
            setSupportZoom(true)
            builtInZoomControls = false
            displayZoomControls = false
            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_NO_CACHE
            loadWithOverviewMode = true
            useWideViewPort = true
            blockNetworkImage = false      // 确保图片加载
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW // 支援 HTTP/HTTPS 混合
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        }
        // 硬体加速
        setLayerType(LAYER_TYPE_HARDWARE, null)
        // 自带client
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                if (reloadAfterLoad) {
                    reloadAfterLoad = false
                    // 新页面加载完成后通过 JS 强制刷新页面
                    this@MyWebView.evaluateJavascript("window.location.reload( true )", null)
                }
            }
        }

        // Exposes this view's @JavascriptInterface methods to page scripts under the name
        // AndroidJs.
        addJavascriptInterface(this, "AndroidJs")
    }

    fun bindSwipeRefreshLayout(swipeRefresh: SwipeRefreshLayout) {
        swipeRefresh.setOnRefreshListener {
            // Hides the spinner at once instead of waiting for the page to finish.
            swipeRefresh.isRefreshing = false
            reload()
        }
        // The layout may start a pull-to-refresh only while the page sits at the top.
        swipeRefresh.setOnChildScrollUpCallback { _, _ ->
            scrollY > 0
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 按下时若位于顶部，先向下滚动1像素
        if (event.action == MotionEvent.ACTION_DOWN && scrollY <= 0) {
            scrollTo(0, 1)
        }
        return super.onTouchEvent(event)
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
        // 加载后通过 JS 强制刷新页面
        reloadAfterLoad = true
    }

    override fun reload() {
        super.reload()
        // 通过 JS 强制刷新页面
        super.loadUrl("javascript:window.location.reload( true )")
    }

    fun setOnEventListener(listener: OnJsListener?) {
        onJsListener = listener
    }

    @JavascriptInterface
    fun goErrorDetails(toast: String) {
        val bean = GsonUtils.jsonToBean(toast, GoErrorDetailsBean::class.java)
        // A null parse result throws at bean!!, so the listener only ever receives a non-null
        // bean.
        onJsListener?.goErrorDetail(bean!!)
    }

    @JavascriptInterface
    fun toggleDetailTab(toast: String) {
        // Falls back to tab 0 when the string is not JSON, lacks tabIndex, or tabIndex is not an
        // Int. For example, {"tabIndex":2} gives 2 and {} gives 0.
        var index = 0
        try {
            val jsonObj = JSONObject(toast)
            index = jsonObj["tabIndex"] as Int
        } catch (e: Exception) {
        }
        onJsListener?.onTabSwitch(index)
    }

    @JavascriptInterface
    fun playVideo(url: String) {
        onJsListener?.playVideo(url)
    }

    @JavascriptInterface
    fun viewAppWQList() {
        onJsListener?.toWrongList()
    }

    // 跳转到h5指定界面
    @JavascriptInterface
    fun changePage(objString: String) {
        onJsListener?.changePage(objString)
    }

    /**
     * 图片弹窗
     */
    @JavascriptInterface
    fun playPhoto(objString: String) {
        onJsListener?.playPhoto(objString)
    }

    /**
     * 跳转点阵笔纸张
     */
    @JavascriptInterface
    fun playDotmatrix(objString: String) {
        onJsListener?.playDotMatrix(objString)
    }

    /**
     * Every method has an empty default body, so a listener overrides only the calls it handles.
     */
    interface OnJsListener {
        fun goErrorDetail(goErrorDetailsBean: GoErrorDetailsBean) {}
        fun onTabSwitch(tabIndex: Int) {}
        fun playVideo(url: String) {}

        fun toWrongList() {}

        fun changePage(objString: String) {}

        fun playPhoto(objString: String) {}
        fun playDotMatrix(objString: String){}
    }
}
