package zz_acapp_tmp

import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.test.core.app.ApplicationProvider
import cn.com.dratavo.a_common.app.config.WebViewConfig
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.network.ApiService
import cn.com.dratavo.a_common.app.network.NetworkApi
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.GsonUtils
import cn.com.dratavo.a_common.app.util.StringUtils
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.webview.WebViewUtil
import cn.com.dratavo.a_common.app.ext.reInitLoadsir
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import cn.com.dratavo.a_common.data.model.bean.ApiResponse
import cn.com.dratavo.a_common.data.model.bean.UserInfo
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AcappSmokeTmpTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test fun liveBusAndGson() {
        LiveBus.get().postEvent("k1", 5)
        shadowOf(Looper.getMainLooper()).idle()
        val seen = ArrayList<Int>()
        LiveBus.get().subscribe("k1", Int::class.java).observeForever(Observer { seen.add(it) })
        LiveBus.get().postEvent("k1", 6)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(5, 6), seen)
        val u = GsonUtils.jsonToBean("{\"jsessionid\":\"t\",\"beginYear\":\"2020\",\"dotFlyFix\":3}", UserInfo::class.java)!!
        assertEquals("2020", u.beginYearNotNull); assertEquals(3, u.dotFlyFix); assertEquals("", u.hostUrl)
        val r: ApiResponse<UserInfo> = com.google.gson.Gson().fromJson("{\"status\":0,\"msg\":\"ok\",\"result\":{\"userId\":\"9\"}}", object : TypeToken<ApiResponse<UserInfo>>() {}.type)
        assertTrue(r.isSucces()); assertEquals("9", r.getResponseData().userId); assertEquals("ok", r.getResponseMsg())
        assertTrue(StringUtils.isHtml("a<b>c")); assertTrue(!StringUtils.isHasTwoType("abc")); assertEquals("1,3", StringUtils.sortAnswer("3,1"))
    }

    @Test fun network() {
        MMKV.initialize(app.filesDir.absolutePath + "/mmkv")
        val seen = ArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            seen.add(ex.requestURI.toString() + " token=" + ex.requestHeaders.getFirst("token") + " device=" + ex.requestHeaders.getFirst("device"))
            val body = if (ex.requestURI.path.contains("currentLogonInfo") || true) "{\"status\":2,\"msg\":\"expired\",\"result\":{\"userId\":\"1\"}}" else ""
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}/cloud/"
            ApiService.SERVER_URL_CLOUD = base
            CacheUtil.setUser(UserInfo(jsessionid = "tok", hostUrl = "http://127.0.0.1:${server.address.port}/school"))
            val api = NetworkApi.instance.getApi(ApiService::class.java, base)
            val resp = runBlocking { api.currentLogonInfo() }
            assertEquals(2, resp.status)
            assertEquals(null, resp.result)
            println("ACAPP seen=" + seen)
            assertTrue(seen[0], seen[0].startsWith("/school/") && seen[0].contains("isAppLogon=true") && seen[0].contains("token=tok") && seen[0].contains("device=Android"))
            var tokenOut: Boolean? = null
            LiveBus.get().subscribe<Boolean>("common_token_out").observeForever { tokenOut = it }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(true, tokenOut)
            val url = WebViewUtil.addUrlParams(WebViewUtil.addCommonParams(WebViewConfig.getH5Url("/statistics")), "lessonId", "7")
            println("ACAPP url=" + url)
            assertTrue(url.startsWith("http://127.0.0.1:${server.address.port}/school/html/homework_student/dist/index.html#/statistics?host="))
            assertTrue(url.endsWith("&lessonId=7"))
        } finally { server.stop(0) }
    }

    @Test fun loadSirPages() {
        val parent = FrameLayout(app)
        val content = FrameLayout(app)
        parent.addView(content)
        val ls = content.reInitLoadsir(EmptyCallback(), LoadingCallback(), ErrorCallback()) {}
        ls.showEmpty("nothing")
        shadowOf(Looper.getMainLooper()).idle()
        println("ACAPP loadsir ok " + ls.currentCallback)
    }
}
