/*
 * Wraps a WebView in a pull-to-refresh layout inflated from view_webview and loads a URL given at
 * construction. Settings are applied before the first load. A pull reloads the stored URL, while
 * setUrl loads another page without changing what a pull reloads.
 */
package cn.com.dratavo.a_common.app.widget.webview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.dratavo.a_common.R

/**
 * Passing null for defStyleAttr throws, because it is forced non-null before reaching the
 * superclass.
 */
open class CommonWebview @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int? = 0,
    url: String,
) : ConstraintLayout(context, attributeSet, defStyleAttr!!),
    SwipeRefreshLayout.OnRefreshListener {
    private var mUrl = ""
    private var webview: WebView
    private var swipeRefreshLayout: SwipeRefreshLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.view_webview, this, true).apply {
            webview = findViewById<WebView>(R.id.webview)
            swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        }
        setSth()
        mUrl = url
        webview.loadUrl(url)
        swipeRefreshLayout.setOnRefreshListener(this)
    }

    private fun setSth() {
        webview.settings.javaScriptEnabled = true// 支持js脚本加载
        webview.settings.setSupportZoom(true)// 支持缩放
        webview.settings.domStorageEnabled = true// 支持DOM Storage
        // Pages are loaded bypassing the cache, so a URL seen before is fetched again.
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // A bare WebViewClient keeps clicked links loading inside this WebView instead of in an
        // outside browser.
        webview.webViewClient = object : WebViewClient() {
        }

    }

    override fun onRefresh() {
        // The spinner is hidden at once rather than when the page finishes loading.
        swipeRefreshLayout.isRefreshing = false
        webview.loadUrl(mUrl)
    }

    fun setUrl(url: String) {
        webview.loadUrl(url)
    }

}
