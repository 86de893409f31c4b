/*
 * Drives LaunchActivity through three starts: a first run, where a consent dialog with two
 * protocol links must be answered; a refusal, which finishes the screen without starting anything;
 * and later runs, which go on after a delay to login or, once a user is stored, to MainActivity.
 */
package cn.com.dratavo.smarthomeworkforstudent.ui

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.ui.base.WebViewActivity
import cn.com.dratavo.b_module_login.ui.fragment.LoginFragmentActivity
import cn.com.dratavo.b_module_main.ui.activity.MainActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import cn.com.dratavo.smarthomeworkforstudent.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** S1, and the README's start: the app boots, LaunchActivity opens and what it shows is printed. */
class LaunchActivityTest : AppTest() {

    @Test
    fun firstRunAsksConsentAndAgreeOpensLogin() {
        val launch = open(LaunchActivity::class.java)
        // The dialog appears after the activity is set up, so the latest dialog is polled while
        // the main looper idles.
        val dialog = waitFor { ShadowDialog.getLatestDialog() }
        val screen = texts(dialog.window!!.decorView)
        println("LaunchActivity shows: $screen")
        val protocol = dialog.findViewById<TextView>(R.id.tv_protocol)
        // These are all the ClickableSpans in the protocol text. Exactly two are expected, and
        // each must start WebViewActivity when clicked.
        val links = (protocol.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(2, links.size)
        links.forEach { link ->
            link.onClick(protocol)
            assertEquals(WebViewActivity::class.java.name, nextStarted().component!!.className)
        }
        // Agreeing has three effects, all checked below: login is started, the first-run flag is
        // cleared, and the launch screen finishes.
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        val login = nextStarted()
        assertEquals(LoginFragmentActivity::class.java.name, login.component!!.className)
        assertFalse(CacheUtil.isFirst())
        assertTrue(launch.isFinishing)
        println("then LoginFragmentActivity shows: ${texts(open<LoginFragmentActivity>(login))}")
    }

    @Test
    fun disagreeCloses() {
        val launch = open(LaunchActivity::class.java)
        waitFor { ShadowDialog.getLatestDialog() }.findViewById<View>(R.id.tv_disagree).performClick()
        assertTrue(launch.isFinishing)
        // Refusing must leave no queued activity start. A null here means nothing was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun laterRunsGoOnAfterTwoSeconds() {
        // With the first-run flag cleared, no dialog is shown, so only the delay stands before the
        // next screen.
        CacheUtil.setFirst(false)
        open(LaunchActivity::class.java)
        // 2100 ms runs the main looper just past the two-second delay.
        idleFor(2100)
        assertEquals(LoginFragmentActivity::class.java.name, nextStarted().component!!.className)

        loggedIn()
        // This is built directly rather than through show, so the test ends it itself below.
        val second = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        idleFor(2100)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        second.pause().stop().destroy() // finished, as on a device: its user refresh ends with it
        // the user is refreshed by currentLogonInfo; an expired session (errCode 2) logs out
        api.expireSession()
        open(LaunchActivity::class.java)
        // Logout is seen as CacheUtil no longer reporting a login. waitUntil fails after its
        // default 10 s otherwise.
        waitUntil { !CacheUtil.isLogin() }
    }
}
