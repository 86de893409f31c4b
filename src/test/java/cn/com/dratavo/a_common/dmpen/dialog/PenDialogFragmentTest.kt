/*
 * Drives the pen list dialog and the Mine pen screen under Robolectric with a StandInPen that
 * advertises a MAC the student has not bound. Before opening a screen, each test grants location,
 * makes the pen advertise and clears PenScanHelper's scan history, so scans from earlier tests do
 * not count against the scan limit. The pen is shut down after every test. The dialog test follows
 * the pen from the scan list through connecting, the socket report, the server's action log and
 * the battery display, then disconnects it.
 */
package cn.com.dratavo.a_common.dmpen.dialog

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.b_module_mine.ui.pen.SmartPenConnectActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import cn.com.melvonex.dmpenserversdk.standin.StandInPen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PenDialogFragmentTest : AppTest() {

    private val mac = "A8:90:42:00:00:09" // a pen the student has not bound
    private val pen = StandInPen(mac, battery = 80)

    /**
     * Returns the row whose tv_name text equals the MAC, or null. Only children currently laid out
     * in the RecyclerView are checked, so callers look the row up again after each change instead
     * of keeping the view.
     */
    private fun row(list: RecyclerView, mac: String): View? = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.tv_name).text == mac }

    private fun click(root: View, text: String) {
        // Depth-first search, in child order, for the first TextView whose text matches exactly.
        // The !! below fails the test with a NullPointerException when no view shows that text.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
        idle()
    }

    @After
    fun stopPen() = pen.shutdown()

    /**
     * A process start has no scan history; earlier tests' auto-connect scans count towards the
     * limit of 5 scans in 30 s.
     */
    private fun noScanHistory() =
        (PenScanHelper.javaClass.getDeclaredField("scanResultMap").apply { isAccessible = true }.get(PenScanHelper) as MutableMap<*, *>).clear()

    private fun locationOn() {
        // Grants both location permissions and enables the GPS provider through the Robolectric
        // shadows; every test here sets both before a scan starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    // P1: the pen dialog lists the scanned BZY-PEN, connects it (MAC kept, online over the socket,
    // action logged), shows its battery, and disconnects it on request.
    @Test
    fun p1_dialogScansConnectsShowsBatteryAndDisconnects() {
        loggedIn()
        locationOn()
        pen.advertise()
        // The history is cleared after the pen advertises and just before the screen opens, so
        // only the scans this test starts are counted.
        noScanHistory()
        val main = openMain()
        // the socket session is up and the bound pens ("我的设备") have come from the server
        waitUntil { socket.getReceived(8).isNotEmpty() && CacheUtil.getUserBindMacList().isNotEmpty() }

        // The dialog is opened by posting true on this LiveBus key rather than by a tap, and the
        // fragment is then found by its tag.
        LiveBus.get().postEvent("common_pen_dialog_show", true)
        val dialog = waitFor { main.supportFragmentManager.findFragmentByTag("penListDialog") as PenDialogFragment? }
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val penRow = waitFor { row(list, mac) }
        assertTrue(texts(dialog.requireView()).containsAll(listOf("我的设备", "其他设备", mac)))

        // Tapping the row's content connects the pen. The waits below then require four things:
        // the pen connected, the MAC kept in CacheUtil, the MAC in a socket message received under
        // key 2, and an action log entry with eventRet "成功".
        penRow.findViewById<View>(R.id.ll_content).performClick()
        waitUntil { pen.connected && CacheUtil.getConnectMac() == mac }
        assertEquals(mac, waitFor { socket.getReceived(2).firstOrNull { it.get("mac").asString == mac } }.get("mac").asString)
        waitUntil { api.data.getAsJsonArray("actionLogs").map { it.asJsonObject }.any { it.get("dzbNo")?.asString == mac && it.get("eventRet")?.asString == "成功" } }
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
        waitUntil { texts(row(list, mac)!!).contains("电量 80%") }

        // A second tap on the connected row opens a dialog whose "断开连接" entry disconnects. After
        // that, key 3 on the socket carries the MAC and the battery text leaves the row.
        row(list, mac)!!.findViewById<View>(R.id.ll_content).performClick()
        idle()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "断开连接")
        waitUntil { !pen.connected && socket.getReceived(3).any { it.get("mac").asString == mac } }
        waitUntil { !texts(row(list, mac)!!).contains("电量 80%") }
    }

    // P1 under Mine: the pen screen's scan ends by itself and lists the scanned pen.
    @Test
    fun p1_minePenScreenScanEndsAndListsThePen() {
        loggedIn()
        locationOn()
        pen.advertise()
        noScanHistory()
        // With the auto extra set, the label already reads "搜索中..." right after the activity is
        // shown, so the scan starts together with the screen.
        val screen = show<SmartPenConnectActivity>(Intent(app, SmartPenConnectActivity::class.java).putExtra("auto", true))
        assertEquals("搜索中...", screen.findViewById<TextView>(R.id.tv_start_scan).text.toString())
        // A third of PenScanHelper.MAX_30_MS of idle time is enough for the scan to end without a
        // tap, and the label turns into "重新搜索".
        idleFor(PenScanHelper.MAX_30_MS / 3)
        assertEquals("重新搜索", screen.findViewById<TextView>(R.id.tv_start_scan).text.toString())
        assertTrue(texts(screen).contains(mac))
    }
}
