/*
 * Opens a page in MyWebView with a title bar, both taken from the title and url extras that launch
 * puts into the intent.
 */
package cn.com.dratavo.a_common.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.widget.webview.MyWebView

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class WebViewActivity : BaseActivity<BaseViewModel>() {

    override fun layoutId(): Int = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        if (intent != null) {
            // Without a title extra, initTitleBar is not called at all.
            intent.getStringExtra("title")?.let { initTitleBar(it) }
        }
        if (intent != null) {
            intent.getStringExtra("url")?.let {
                // Without a url extra, the view stays empty.
                findViewById<MyWebView>(R.id.webView).loadUrl(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is destroyed after the base teardown, once the activity no longer needs it.
        findViewById<MyWebView>(R.id.webView)?.let {
            it.destroy()
        }
    }

    companion object {
        fun launch(context: Context, title: String, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
