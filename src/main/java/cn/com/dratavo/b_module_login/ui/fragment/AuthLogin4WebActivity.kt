/*
 * Runs a school's web sign-in inside a WebView. The view model supplies the start URL and a list
 * of blocked URL fragments, and each navigation is inspected until a redirect carries login
 * credentials. Those credentials go back to the view model for checking. A successful result
 * passes the user to CacheUtil, opens the guide or main screen and posts a close event. authType
 * picks both the title and which query parameters count as credentials, and any failed URL fetch
 * or login ends in a dialog that finishes the activity.
 */
package cn.com.dratavo.b_module_login.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.showError
import cn.com.dratavo.a_common.app.ext.showLoading
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import cn.com.dratavo.a_common.app.widget.webview.MyWebView
import cn.com.dratavo.a_common.data.model.bean.AvaAuthReqBean
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_login.R
import cn.com.dratavo.b_module_login.viewmodel.VMLoginAuth

import com.kingja.loadsir.core.LoadSir

class AuthLogin4WebActivity : BaseActivity<VMLoginAuth>() {

    override fun layoutId(): Int {
        return R.layout.activity_web_auth
    }

    /**
     * Read from the intent in initView, so the activity needs a serializable schoolBean extra like
     * the one launch puts in.
     */
    private lateinit var schoolBean: SchoolListBean

    /**
     * True only for authType 1. It selects the access_token/thirdSchoolId pair and checkQxlTicket;
     * otherwise ticket/appId/fromUrl and checkAvaTicket are used.
     */
    private var isQxl: Boolean = false
    /**
     * Indexed directly by authType, so entries 0 and 1 are the titles of the two sign-in types.
     */
    private val titles = arrayOf(
        "星河智慧教学平台",
        "云杉管理平台",
    )

    /**
     * Replaced by each non-empty blacklist update. A null or empty update keeps the earlier
     * entries.
     */
    private val blackList: ArrayList<String> = arrayListOf()

    companion object {
        fun launch(context: Context, schoolBean: SchoolListBean) {
            val starter = Intent(context, AuthLogin4WebActivity::class.java)
                .putExtra("schoolBean", schoolBean)
            context.startActivity(starter)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        schoolBean = intent.getSerializableExtra("schoolBean") as SchoolListBean
        isQxl = schoolBean.authType == 1
        // Removes session and stored cookies and flushes the removal before anything loads, so the
        // page starts without an earlier WebView session.
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeSessionCookies(null)
        cookieManager.removeAllCookie()
        cookieManager.flush()

        findViewById<MyWebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                // 命中黑名单的地址不加载
                if (isMachBlack(url)) {
                    return true
                }
                // Returning true stops the redirect from loading and hands its query values to
                // handlerLogin. For example, ?ticket=t&appId=a&fromUrl=f yields AvaAuthReqBean(t,
                // a, f), while a missing or empty parameter lets the page load normally.
                if (isQxl) {
                    val accessToken = request.url.getQueryParameter("access_token") ?: ""
                    val thirdSchoolId = request.url.getQueryParameter("thirdSchoolId") ?: ""
                    if (accessToken.isNotEmpty() && thirdSchoolId.isNotEmpty()) {
                        val avaAuthBean = AvaAuthReqBean(
                            accessToken, thirdSchoolId, ""
                        )
                        handlerLogin(avaAuthBean)
                        return true
                    }
                } else {
                    val ticket = request.url.getQueryParameter("ticket") ?: ""
                    val appId = request.url.getQueryParameter("appId") ?: ""
                    val fromUrl = request.url.getQueryParameter("fromUrl") ?: ""
                    if (ticket.isNotEmpty() && appId.isNotEmpty() && fromUrl.isNotEmpty()) {
                        val avaAuthBean = AvaAuthReqBean(
                            ticket, appId, fromUrl
                        )
                        handlerLogin(avaAuthBean)
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        initTitleBar(titles[schoolBean.authType])
        initLoadSir(findViewById<MyWebView>(R.id.webView))
        // The loading state stays until avaAuthUrlLiveData delivers the start URL.
        loadservice.showLoading()
        mViewModel.getAvaAuthUrl(schoolBean, isQxl)
        mViewModel.getBlackList()
    }

    private fun handlerLogin(avaAuthBean: AvaAuthReqBean) {
        // Registers a fresh LoadSir on the WebView with its own loading text and makes it the
        // current loadservice, so later showError calls act on it.
        val loadsir = LoadSir.Builder()
            .addCallback(EmptyCallback())
            .addCallback(LoadingCallback("登录中..."))
            .addCallback(ErrorCallback())
            .build()
            .register(findViewById<MyWebView>(R.id.webView))
        loadservice = loadsir
        loadservice.showLoading()
        if (isQxl) mViewModel.checkQxlTicket(avaAuthBean) else mViewModel.checkAvaTicket(avaAuthBean)
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.blackUrlListLiveData.observe(this) {
            if (!it.isNullOrEmpty()) {
                blackList.clear()
                blackList.addAll(it)
            }
        }
        mViewModel.avaAuthUrlLiveData.observe(this) { resultState ->
            if (resultState.isSuccess && !TextUtils.isEmpty(resultState.data)) {
                loadservice.showSuccess()
                this.findViewById<MyWebView>(R.id.webView).loadUrl(resultState.data.toString())
            } else {
                showErrorMsg(resultState.errorMsg)
            }
        }
        mViewModel.loginData.observe(this) {
            if (it.isSuccess) {
                CacheUtil.setUser(it.data)
                if (CacheUtil.isFirstGuide()) {
                    mActivity?.nav("/main/GuideActivity")
                } else {
                    mActivity?.nav("/main/MainActivity")
                }
                // Posted after navigation, so observers of this key learn that login finished.
                LiveBus.get().postEvent("login_success_close_page", true)
            } else {
                showErrorMsg(it.errorMsg)
            }
        }
    }

    private fun showErrorMsg(msg: String?) {
        loadservice.showError(msg)
        // A null message shows empty content. With cancel and outside touch disabled, the single
        // button, which finishes the activity, is the only way out.
        val builder = CommonDialog.Builder(this)
        builder.setContent(msg ?: "")
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)
        builder.setSingleButton("确定", object : CommonDialog.SingleClickListener {
            override fun onClick(isSelector: Boolean) {
                finish()
            }
        }).createSingleButtonDialog().show()
    }

    /**
     * 匹配黑名单
     */
    private fun isMachBlack(url: String): Boolean {
        // A plain substring test against each entry, so an entry "logout" blocks any URL
        // containing it. An exception during the loop counts as no match.
        try {
            blackList.forEach {
                if (url.contains(it)) return true
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

}
