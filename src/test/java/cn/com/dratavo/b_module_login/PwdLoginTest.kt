package cn.com.dratavo.b_module_login

import android.content.Intent
import android.view.View
import android.widget.EditText
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.b_module_login.ui.fragment.LoginFragmentActivity
import cn.com.dratavo.b_module_main.ui.activity.GuideActivity
import cn.com.dratavo.b_module_main.ui.activity.MainActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** S2: the password login page (PwdFragment in LoginFragmentActivity). */
class PwdLoginTest : AppTest() {

    private lateinit var login: LoginFragmentActivity

    private fun openLogin() {
        login = open(Intent(app, LoginFragmentActivity::class.java))
    }

    private fun <V : View> v(id: Int): V = login.findViewById(id)

    /** What the school picker posts for the login page. */
    private fun pickSchool() {
        LiveBus.get().postEvent("login_refresh_school", SchoolListBean(schoolKey = SCHOOL, schoolName = "青禾实验中学", type = "0"))
        idle()
    }

    private var lastTap = 0L

    /** Taps login as a person does (the button ignores taps closer than 500 ms) and lets the answer come. */
    private fun tapLogin(pwd: String) {
        v<EditText>(R.id.edit_pwd).setText(pwd)
        ShadowToast.reset()
        while (System.currentTimeMillis() - lastTap < 550) Thread.sleep(20)
        lastTap = System.currentTimeMillis()
        idleFor(250) // the loading dialog closes 200 ms after the last answer
        v<View>(R.id.btn_login).performClick()
        idle()
    }

    // S2: good input calls loginForPwd, keeps the user and the history account and opens the guide
    // on the first login; once the guide was seen, Main.
    @Test
    fun s2_goodLoginKeepsUserAndOpensGuideThenMain() {
        openLogin()
        pickSchool()
        v<EditText>(R.id.edit_account).setText(ACCOUNT)
        tapLogin(PASSWORD)
        assertEquals(GuideActivity::class.java.name, nextStarted().component!!.className)
        val req = api.getRequests().last { it.get("path").asString == "j_spring_security_check" }.get("params").toString()
        assertTrue(req, req.contains("$ACCOUNT@$SCHOOL"))
        assertEquals("林小禾", CacheUtil.getUser()!!.userName)
        assertTrue(CacheUtil.isLogin())
        CacheUtil.getHistoryAccounts().single().let {
            assertEquals(ACCOUNT, it.accountName)
            assertEquals(SCHOOL, it.schoolKey)
        }

        CacheUtil.setFirstGuide(false)
        tapLogin(PASSWORD)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }
}
