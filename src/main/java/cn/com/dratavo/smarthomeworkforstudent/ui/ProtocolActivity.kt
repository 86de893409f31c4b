/*
 * Shows the protocol web page in a WebView, loaded from the cloud server address. Both the
 * title-bar back button and the system back key go to the launcher route instead of simply
 * closing. initWebView turns on JavaScript and chooses the cache mode from the network state, and
 * initData loads the page with those settings.
 */
package cn.com.dratavo.smarthomeworkforstudent.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebSettings
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.network.ApiService
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.smarthomeworkforstudent.R
import kotlinx.android.synthetic.main.activity_protocol.*
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

class ProtocolActivity : BaseActivity<BaseViewModel>() {

    override fun layoutId(): Int = R.layout.activity_protocol
    
    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        setOnclickNoRepeat(app_common_back) {
            if (it == app_common_back) {
                nav(this@ProtocolActivity, "/app/LauncherActivity")
            }
        }
        initWebView()
    }
    
    private fun initWebView() {
        //设置WebView属性，能够执行Javascript脚本
        wb_solution.settings.defaultTextEncodingName = "utf-8"
        wb_solution.settings.javaScriptEnabled = true
        // When online, the page is always fetched fresh; when offline, only a copy cached earlier
        // can appear, so with no network and no earlier cached copy nothing is shown.
        if (NetworkUtil.isNetworkAvailable(this)) {
            //设置为不使用缓存
            wb_solution.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        } else {
            //设置为仅取本地
            wb_solution.settings.cacheMode = WebSettings.LOAD_CACHE_ONLY
        }
        wb_solution.setBackgroundColor(Color.WHITE)
    }
    
    override fun initData() {
        val url = "${ApiService.SERVER_URL_CLOUD}html/homework/dist/index.html#/protocol"
        tv_title.text = getString(R.string.title_protocol)
        //加载需要显示的网页
        wb_solution.loadUrl(url)
    }
    
    override fun onBackPressed() {
        // Replaces the default finish, so back always goes through the launcher route.
        nav(this@ProtocolActivity, "/app/LauncherActivity")
    }
}
