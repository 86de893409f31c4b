package zz_loginmain_tmp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.network.ApiService
import cn.com.dratavo.a_common.app.network.standin.ApiStandInServer
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.b_module_login.ui.fragment.LoginFragmentActivity
import cn.com.dratavo.b_module_main.ui.activity.GuideActivity
import cn.com.dratavo.b_module_main.ui.activity.MainActivity
import cn.com.dratavo.smarthomeworkforstudent.ui.LaunchActivity
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.app.Application
import android.content.Intent

@RunWith(RobolectricTestRunner::class)
class LoginMainSmokeTmpTest {
    companion object {
        lateinit var server: ApiStandInServer
        @JvmStatic @BeforeClass fun startServer() {
            server = ApiStandInServer(0, 0).start()
            System.setProperty("server.url", server.baseUrl)
        }
        @JvmStatic @AfterClass fun stopServer() { server.stop() }
    }

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun waitStarted(): Intent? {
        repeat(100) {
            idle()
            val i = shadowOf(app).nextStartedActivity
            if (i != null) return i
            Thread.sleep(50)
        }
        return null
    }
    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is android.widget.TextView && v.isShown && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Test fun startLoginGuideMain() {
        assertEquals(server.baseUrl, ApiService.SERVER_URL_CLOUD)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        println("DIALOG: " + texts(dialog.window!!.decorView))
        dialog.findViewById<View>(cn.com.dratavo.smarthomeworkforstudent.R.id.btn_agree).performClick()
        val toLogin = waitStarted()!!
        assertEquals(LoginFragmentActivity::class.java.name, toLogin.component!!.className)

        val login = Robolectric.buildActivity(LoginFragmentActivity::class.java, toLogin).setup().get()
        idle()
        println("LOGIN: " + texts(login.window.decorView))
        LiveBus.get().postEvent("login_refresh_school", SchoolListBean(schoolKey = "qh01", schoolName = "青禾实验中学", type = "0"))
        idle()
        login.findViewById<EditText>(cn.com.dratavo.b_module_login.R.id.edit_account).setText("20230101")
        login.findViewById<EditText>(cn.com.dratavo.b_module_login.R.id.edit_pwd).setText("Qh123456")
        login.findViewById<View>(cn.com.dratavo.b_module_login.R.id.btn_login).performClick()
        val toGuide = waitStarted()!!
        assertEquals(GuideActivity::class.java.name, toGuide.component!!.className)

        val guide = Robolectric.buildActivity(GuideActivity::class.java, toGuide).setup().get()
        idle()
        println("GUIDE: " + texts(guide.window.decorView))
        guide.findViewById<View>(cn.com.dratavo.b_module_main.R.id.tv_skip_guide).performClick()
        val toMain = waitStarted()!!
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        for ((path, cls) in listOf("/mine/WeiPlayActivity" to "cn.com.dratavo.b_module_mine.ui.wei.VideoPlayActivity",
                "/homework/HomeworkSingleDetailActivity" to "cn.com.dratavo.b_module_home.ui.HomeworkSingleDetailActivity",
                "/login/LoginActivity" to "cn.com.dratavo.b_module_login.ui.activity.LoginActivity",
                "/app/LauncherActivity" to LaunchActivity::class.java.name)) {
            ARouter.getInstance().build(path).navigation(guide)
            assertEquals(cls, waitStarted()!!.component!!.className)
        }

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        idle()
        println("MAIN: " + texts(main.window.decorView))
    }
}
