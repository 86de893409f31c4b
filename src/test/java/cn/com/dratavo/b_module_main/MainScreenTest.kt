package cn.com.dratavo.b_module_main

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import cn.com.dratavo.a_common.app.network.standin.ApiStandInServer
import cn.com.dratavo.a_common.app.util.AppUpdateService
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.log.LogActionHelper
import cn.com.dratavo.b_module_main.widget.BottomTabView
import cn.com.dratavo.b_module_mine.ui.web.WebSolutionActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** S8 (main screen and tabs), S9 (update check) and X2's action log. */
class MainScreenTest : AppTest() {

    private fun paths() = api.getRequests().map { it.get("path").asString }

    /**
     * Copies the actionLogs entries while holding the server's lock, so the caller gets a
     * snapshot.
     */
    private fun actionLogs(server: ApiStandInServer) = synchronized(server) { server.data.getAsJsonArray("actionLogs").map { it.asJsonObject } }

    // S8: 5 tabs with homework (1) first, tab taps switch pages, the start-up work runs, and back
    // twice within 2 s exits.
    @Test
    fun s8_tabsStartUpWorkAndDoubleBackExit() {
        loggedIn()
        // Counted before Main opens, so the start-up appStart log shows as a new entry.
        val logsBefore = actionLogs(api).size
        val main = openMain()
        val tabs = main.findViewById<BottomTabView>(R.id.tab_main_bottom)
        val pager = main.findViewById<ViewPager2>(R.id.mainViewpager)
        assertEquals(5, pager.adapter!!.itemCount)
        // Each tab's label is the second child of its root view.
        assertEquals(listOf("课堂", "作业", "统计", "错题", "我的"),
            listOf(R.id.root_class, R.id.root_home, R.id.root_statistics, R.id.root_wrongquestion, R.id.root_mine)
                .map { (tabs.findViewById<android.view.ViewGroup>(it).getChildAt(1) as TextView).text.toString() })
        // The homework tab, index 1, is the one shown first.
        assertEquals(1, pager.currentItem)
        assertEquals(1, tabs.currentIndex)
        tabs.findViewById<android.view.View>(R.id.root_wrongquestion).performClick()
        idle()
        assertEquals(3, pager.currentItem)
        tabs.findViewById<android.view.View>(R.id.root_class).performClick()
        idle()
        assertEquals(0, pager.currentItem)

        // The start-up work is asynchronous, so the test waits for all four requests, a new log
        // entry and exactly one socket connection.
        waitUntil {
            paths().containsAll(listOf("app/homework/student/currentLogonInfo.do", "pub/getClientSettingInfo.do",
                "webapp/m/device/updateVersion.do", "deviceStartRecord/saveDeviceStartRecord.do"))
                && actionLogs(api).size > logsBefore && socket.openConnections == 1
        }
        assertEquals("appStart", actionLogs(api).last().get("eventId").asString)

        // The first back only shows the exit toast; a second within 2 s finishes the activity.
        main.onBackPressed()
        assertEquals(main.getString(R.string.tip_exit_app), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    // S9: the updateVersion answer picks the dialog: 0 optional (update downloads through
    // AppUpdateService), 1 too old, 2 too new (opens WebSolutionActivity with the solution page).
    @Test
    fun s9_updateAnswerPicksTheDialogStyle() {
        loggedIn()
        val main = openMain()
        // Waits for a showing dialog other than the previous one and returns it with its version
        // text, so an old dialog is never read twice.
        fun dialogTitle(old: android.app.Dialog?) = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !== old && it.isShowing } }
            .let { it to it.findViewById<TextView>(R.id.tv_update_version).text.toString() }
        // Edits the appVersion answer in the API data; the next updateVersion call returns the
        // change.
        fun answer(key: String, value: String) = synchronized(api) { api.data.getAsJsonObject("appVersion").addProperty(key, value) }

        val (d0, t0) = dialogTitle(null)
        assertEquals("新版本3.2.0", t0)
        d0.findViewById<android.view.View>(R.id.btn_update).performClick()
        // The update button starts AppUpdateService, carrying the APK address as download_url.
        val service = shadowOf(app).nextStartedService
        assertEquals(AppUpdateService::class.java.name, service.component!!.className)
        assertTrue(service.getStringExtra("download_url")!!.endsWith("files/apk/smart-homework-student-3.2.0.apk"))

        try {
            // A minVersionCode of 100000 brings the too-old title.
            answer("minVersionCode", "100000")
            main.mViewModel.checkUpdate()
            val (d1, t1) = dialogTitle(d0)
            assertEquals("版本过低，请更新至3.2.0", t1)
            d1.dismiss()

            // With both codes at 0, the answer brings the too-high title, whose button opens the
            // solution page.
            answer("minVersionCode", "0")
            answer("versionCode", "0")
            main.mViewModel.checkUpdate()
            val (d2, t2) = dialogTitle(d1)
            assertEquals("版本过高，请点击查看解决方案", t2)
            d2.findViewById<android.view.View>(R.id.btn_update).performClick()
            val web = nextStarted()
            assertEquals(WebSolutionActivity::class.java.name, web.component!!.className)
            assertEquals("3.2.0", web.getStringExtra("versionName"))
            assertTrue(web.getStringExtra("downloadUrl")!!.endsWith("files/apk/smart-homework-student-3.2.0.apk"))
        } finally {
            // Resets both fields even when an assertion fails, so later calls do not get the
            // changed answer.
            answer("minVersionCode", "0")
            answer("versionCode", "120")
        }
    }

    // X2: LogActionHelper's events go to the user's support server (the log_action host rule),
    // not to the API host.
    @Test
    fun x2_actionLogGoesToTheSupportServer() {
        val support = ApiStandInServer(0, socket.port).start()
        try {
            loggedIn()
            // Pointing the stored user's optSupportUrl at it sends the log there.
            CacheUtil.setUser(CacheUtil.getUser()!!.apply { optSupportUrl = support.hostUrl })
            val before = actionLogs(api).size
            LogActionHelper.actionAppLaunch()
            waitUntil { actionLogs(support).isNotEmpty() }
            assertEquals("appStart", actionLogs(support).single().get("eventId").asString)
            // The API's log count stays the same, so the event went only to the support server.
            assertEquals(before, actionLogs(api).size)
        } finally {
            support.stop()
        }
    }
}
