/*
 * Shows a titled WebView page chosen by the "type" argument. Type 2 loads the user agreement and
 * type 1 loads the H5 "/help" page. Pages run with JavaScript on, and the cache mode depends on
 * connectivity when the view is set up.
 */
package cn.com.dratavo.b_module_mine.ui

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebSettings
import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_mine.R
import kotlinx.android.synthetic.main.fragment_update_solution.*
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

class UseHelpFragment : BaseFragment<BaseViewModel>() {
    override fun layoutId() = R.layout.fragment_update_solution

    override fun initView(savedInstanceState: Bundle?) {
        setOnclickNoRepeat(app_common_back) {
            when (it) {
                app_common_back -> navUp()
            }
        }

        initWebView()
    }

    private fun initWebView() {
        wb_solution.settings.defaultTextEncodingName = "utf-8"
        wb_solution.settings.javaScriptEnabled = true
        // With a network, pages always load fresh; offline, only cached copies are used, so a
        // never-visited page cannot load.
        if (NetworkUtil.isNetworkAvailable(this.context)) {
            wb_solution.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        }else{
            wb_solution.settings.cacheMode = WebSettings.LOAD_CACHE_ONLY
        }

        wb_solution.setBackgroundColor(Color.WHITE)
    }


    override fun initData() {
        // The fallback 1 applies only when arguments is null; a bundle without "type" yields 0
        // from getInt.
        val type = arguments?.getInt("type") ?: 1

        // Any value other than 1 or 2 leaves both the title and the page unset.
        if (type == 2) {
            tv_title.text = getString(R.string.title_protocol)
            wb_solution.loadUrl(WebViewConfig.URL_USER_AGREEMENT)
        } else if (type == 1) {
            tv_title.text = getString(R.string.about_help)
            wb_solution.loadUrl(WebViewConfig.getH5Url("/help"))
        }
    }
}
