package cn.com.dratavo.b_module_login

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.b_module_login.ui.fragment.AuthLogin4WebActivity
import cn.com.dratavo.b_module_login.ui.fragment.LoginFragmentActivity
import cn.com.dratavo.b_module_login.ui.fragment.SearchSchoolActivity
import cn.com.dratavo.b_module_main.ui.activity.MainActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** S3: the school picker opened from the login page; S4: the picker in auth mode and the web (third-party) login. */
class SearchSchoolTest : AppTest() {

    // S3: typing searches (searchSchool), the match is coloured, test schools are left out, and the
    // picked school goes back to the login page (LiveBus login_refresh_school), which closes the picker.
    @Test
    fun s3_typingSearchesAndPickingReturnsTheSchool() {
        val login = show<LoginFragmentActivity>(Intent(app, LoginFragmentActivity::class.java))
        login.findViewById<View>(R.id.tv_school_name).performClick()
        val intent = nextStarted()
        assertEquals(SearchSchoolActivity::class.java.name, intent.component!!.className)
        val search = show<SearchSchoolActivity>(intent)

        search.findViewById<EditText>(R.id.et_search).setText("青禾")
        val list = search.findViewById<RecyclerView>(R.id.rv_homework)
        waitUntil { list.childCount > 0 }
        val req = api.getRequests().last { it.get("path").asString == "server/school/register/search/list/json.do" }
        assertTrue(req.toString(), req.get("params").toString().contains("青禾"))
        assertEquals(1, list.childCount) // "青禾实验中学(测试)" is dropped
        val name = list.getChildAt(0).findViewById<TextView>(R.id.tv_school_name).text as Spanned
        assertEquals("青禾实验中学", name.toString())
        val span = name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()
        assertEquals(0 to 2, name.getSpanStart(span) to name.getSpanEnd(span))
        assertEquals(ContextCompat.getColor(app, R.color.color_38C3A1), span.foregroundColor)

        list.getChildAt(0).performClick()
        idle()
        assertTrue(search.isFinishing)
        assertEquals("青禾实验中学", login.findViewById<TextView>(R.id.tv_school_name).text.toString())
    }

    // S4: the QXL icon opens the picker in auth mode; the picked school opens the web login, which
    // loads the school's authorize page, does not load blacklisted URLs, and turns the redirect
    // carrying the token into a login (validateTicket, then the token login) that keeps the user and
    // opens Main.
    @Test
    fun s4_webLoginCatchesTheRedirectAndLogsIn() {
        CacheUtil.setFirst(false)
        CacheUtil.setFirstGuide(false)
        val login = show<LoginFragmentActivity>(Intent(app, LoginFragmentActivity::class.java))
        login.findViewById<View>(R.id.iv_login_qxl).performClick()
        val search = show<SearchSchoolActivity>(nextStarted())
        search.findViewById<EditText>(R.id.et_search).setText("星河")
        val list = search.findViewById<RecyclerView>(R.id.rv_homework)
        waitUntil { list.childCount > 0 }
        list.getChildAt(0).performClick()
        idle()
        assertEquals("xh02", CacheUtil.getValue("auth_search_key"))

        val auth = Robolectric.buildActivity(AuthLogin4WebActivity::class.java, nextStarted()).create().also { opened.add(it) }
        val web = auth.get().findViewById<WebView>(R.id.webView)
        val screen = shadowOf(web).webViewClient // the screen's own client, which catches the redirect
        val loaded = ArrayList<String>()
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) { if (!url.startsWith("javascript:")) loaded.add(url) }
        }
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        auth.start().postCreate(null).resume().visible()
        waitUntil { loaded.isNotEmpty() && auth.get().mViewModel.blackUrlListLiveData.value != null }
        assertEquals(listOf(api.baseUrl + "OAuth2/qxl/login.html?schoolKey=xh02"), loaded)

        assertTrue(screen.shouldOverrideUrlLoading(web, request(api.baseUrl + "OAuth2/ads/banner.html"))) // blacklisted
        assertFalse(screen.shouldOverrideUrlLoading(web, request(api.baseUrl + "OAuth2/qxl/login.html?schoolKey=xh02&step=2")))
        assertTrue(screen.shouldOverrideUrlLoading(web, request(api.thirdPartyRedirectUrl(true))))
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(api.sessionId, CacheUtil.getUser()!!.jsessionid)
        val paths = api.requests.map { it.get("path").asString }
        assertTrue(paths.toString(), paths.containsAll(listOf("OAuth2/qxl/validateTicket.do", "j_spring_security_check")))
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
