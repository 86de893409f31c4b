/*
 * Runs the forgot-password flow from the login page. A school posted on LiveBus to the login page
 * shows up on ForgetPwdActivity. The test then checks phone, SMS code and password by tapping
 * buttons and reading the toasts. A rejected code clears both fields. An accepted one sends
 * updatePassword with phone and school, closes the screen and fills in the login page.
 */
package cn.com.dratavo.b_module_login

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.b_module_login.ui.fragment.ForgetPwdActivity
import cn.com.dratavo.b_module_login.ui.fragment.LoginFragmentActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** S5: forgot password, opened from the login page. */
class ForgetPwdTest : AppTest() {

    private val phone = "13800138000"
    /**
     * Keyed by view, since each button keeps its own 500 ms window and taps on different buttons
     * need not wait for each other.
     */
    private val lastTap = HashMap<View, Long>()

    /** A person's tap (each button ignores taps closer than 500 ms); gives the toast it brings. */
    private fun tap(v: View): String? {
        // Clearing the toasts first means the text read afterwards comes from this tap only.
        ShadowToast.reset()
        // Waits until 550 ms have passed since this view's last tap, 50 ms past the window; a view
        // never tapped counts from 0 and goes at once.
        while (System.currentTimeMillis() - (lastTap[v] ?: 0) < 550) Thread.sleep(20)
        lastTap[v] = System.currentTimeMillis()
        v.performClick()
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    // S5: the SMS code with its 60 s countdown, the checks' toasts, a wrong code's server message,
    // then updatePassword, which returns phone and school to the login page.
    @Test
    fun s5_smsCodeChecksAndResetReturnPhoneAndSchool() {
        val login = open<LoginFragmentActivity>(Intent(app, LoginFragmentActivity::class.java))
        LiveBus.get().postEvent("login_refresh_school", SchoolListBean(schoolKey = SCHOOL, schoolName = "青禾实验中学", type = "0"))
        idle()
        login.findViewById<View>(R.id.tv_forget_pwd).performClick()
        val f = open<ForgetPwdActivity>(nextStarted())
        assertEquals("青禾实验中学", f.findViewById<TextView>(R.id.tv_school_name).text.toString())
        val phoneEdit = f.findViewById<EditText>(R.id.edit_phone)
        val code = f.findViewById<EditText>(R.id.edit_identify)
        val pwd = f.findViewById<EditText>(R.id.edit_new_password)
        val getCode = f.findViewById<TextView>(R.id.tv_get_identifycode)
        val commit = f.findViewById<View>(R.id.btn_commit)

        // Seven digits fail the phone check, and the toast comes straight from the tap.
        phoneEdit.setText("1380013")
        assertEquals(f.getString(R.string.enter_right_phone_num), tap(getCode))
        phoneEdit.setText(phone)
        // The success toast follows the server's answer, so it is awaited below rather than taken
        // from the tap.
        tap(getCode)
        assertEquals(f.getString(R.string.identify_get_success), waitFor { ShadowToast.getTextOfLatestToast() })
        idleFor(1000)
        assertTrue(getCode.text.toString(), getCode.text.startsWith(f.getString(R.string.identify_has_send) + " ("))
        assertFalse(getCode.isEnabled)
        // Running the clock past the 60 s countdown puts back the re-get text and enables the
        // button.
        idleFor(60_000)
        assertEquals(f.getString(R.string.identify_re_get), getCode.text.toString())
        assertTrue(getCode.isEnabled)

        // The checks run in order: empty code, then empty password, then a password of only one
        // kind of character.
        assertEquals(f.getString(R.string.enter_identify), tap(commit))
        code.setText("111111")
        assertEquals(f.getString(R.string.enter_newpsw), tap(commit))
        pwd.setText("abcdefghij")
        assertEquals(f.getString(R.string.tip_input_psw_only_one_type), tap(commit))
        pwd.setText(PASSWORD)
        // Input that passes the checks reaches the server; this code gets the server's error, and
        // both fields are emptied, so they are refilled below.
        tap(commit)
        assertEquals("验证码错误", waitFor { ShadowToast.getTextOfLatestToast() })
        assertEquals("", code.text.toString())
        assertEquals("", pwd.text.toString())

        code.setText("246810")
        pwd.setText(PASSWORD)
        tap(commit)
        assertEquals(f.getString(R.string.reset_psw), waitFor { ShadowToast.getTextOfLatestToast() })
        // The params of the last updatePassword request are compared as JSON text.
        val req = api.getRequests().last { it.get("path").asString == "app/user/updatePassword.do" }.get("params").toString()
        assertTrue(req, req.contains(phone) && req.contains(SCHOOL))
        // Lets the finish and the post back to the login page run.
        idle()
        assertTrue(f.isFinishing)
        assertEquals(phone, login.findViewById<EditText>(R.id.edit_account).text.toString())
        assertEquals("", login.findViewById<EditText>(R.id.edit_pwd).text.toString())
        assertEquals("青禾实验中学", login.findViewById<TextView>(R.id.tv_school_name).text.toString())
    }
}
