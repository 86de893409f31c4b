/*
 * Shows a solution web page supplied by the server. initView configures the WebView and asks
 * VMCheckUpdate for the page address, passing the "downloadUrl" and "versionName" extras, or empty
 * strings when they are absent. The observer loads the returned address on success or shows the
 * error message as a toast.
 */
package cn.com.dratavo.b_module_mine.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMCheckUpdate

/**
 * 版本过高时的解决方案页面：用下载地址和版本名向服务器换取解决方案网页并显示
 */
class WebSolutionActivity : BaseActivity<VMCheckUpdate>() {

    override fun layoutId(): Int = R.layout.fragment_update_solution

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(getString(R.string.btn_solution))
        findViewById<WebView>(R.id.wb_solution).apply {
            settings.defaultTextEncodingName = "utf-8"
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
        }
        mViewModel.toDownloadApp(
            intent.getStringExtra("downloadUrl") ?: "",
            intent.getStringExtra("versionName") ?: ""
        )
    }

    override fun createObserver() {
        mViewModel.downloadApkData.observe(this) {
            val url = it.data?.downLoadSolutionUrl
            // A successful response with a null or empty URL is handled like a failure and shows
            // errorMsg.
            if (it.isSuccess && !url.isNullOrEmpty()) {
                findViewById<WebView>(R.id.wb_solution).loadUrl(url)
            } else {
                showToast(it.errorMsg)
            }
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        findViewById<WebView>(R.id.wb_solution)?.destroy()
        super.onDestroy()
    }
}
