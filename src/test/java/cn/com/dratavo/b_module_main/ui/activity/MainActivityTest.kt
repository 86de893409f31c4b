package cn.com.dratavo.b_module_main.ui.activity

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import cn.com.dratavo.a_common.app.event.AppViewModel
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.event.PenConnectViewModel
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.a_common.socket.SocketHelper
import cn.com.dratavo.b_module_login.ui.fragment.LoginFragmentActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import cn.com.melvonex.dmpenserversdk.standin.StandInPen
import kotlinx.coroutines.runBlocking
import me.hgj.jetpackmvvm.base.BaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothLeScanner
import org.robolectric.shadows.ShadowDialog

/**
 * Scan results reach the app later, on the main thread, as on a device (Robolectric hands them
 * over inside startScan, so a reconnect started from a disconnect callback would run inside it).
 */
@Implements(BluetoothLeScanner::class)
class LaterScanResults : ShadowBluetoothLeScanner() {
    @Implementation
    override fun startScan(filters: List<ScanFilter>?, settings: ScanSettings?, callback: ScanCallback?) {
        Handler(Looper.getMainLooper()).post { super.startScan(filters, settings, callback) }
    }
}

@Config(shadows = [LaterScanResults::class])
class MainActivityTest : AppTest() {

    private val mac = "A8:90:42:00:00:01"
    private val pen = StandInPen(mac)

    private fun penAndSessionUp() {
        loggedIn()
        pen.advertise()
        openMain()
        waitUntil { pen.connected && socket.getReceived(2).isNotEmpty() }
    }

    /** The next started activity of this class, skipping others. */
    private fun started(cls: Class<*>): Intent =
        waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name } }

    @After
    fun stopPen() = pen.shutdown()

    // S6: the socket's key 10 (session expired) disconnects pen and socket, clears the user and
    // opens the login screen with its offline notice.
    @Test
    fun s6_socketKey10LogsOutToTheLoginScreen() {
        penAndSessionUp()
        socket.pushTokenOut()
        val login = started(LoginFragmentActivity::class.java)
        show<LoginFragmentActivity>(login)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("下线通知"))
        assertFalse(CacheUtil.isLogin())
        waitUntil { !pen.connected && socket.openConnections == 0 }
        assertFalse(SocketHelper.INSTANCE.isConnected())
    }

    // The API's status 2 (session expired) takes the same way out.
    @Test
    fun apiStatus2AlsoLogsOut() {
        loggedIn()
        openMain()
        api.expireSession()
        runCatching { runBlocking { HttpRequestManger.apiService.getStudentDianZhenBiListForApp() } }
        started(LoginFragmentActivity::class.java)
        assertFalse(CacheUtil.isLogin())
    }

    // S10: a connectivity change posts its LiveBus keys and reconnects the socket.
    @Test
    fun s10_connectivityChangeReconnectsTheSocket() {
        loggedIn()
        openMain()
        waitFor { socket.getReceived(8).firstOrNull() }
        SocketHelper.INSTANCE.disConnect()
        waitUntil { socket.openConnections == 0 }
        val posted = mutableListOf<String>()
        val netChange = Observer<Boolean> { posted.add("common_net_change") }
        val classRefresh = Observer<Boolean> { posted.add("homework_top_class_refresh_try") }
        LiveBus.get().subscribe<Boolean>("common_net_change").observeForever(netChange)
        LiveBus.get().subscribe<Boolean>("homework_top_class_refresh_try").observeForever(classRefresh)
        try {
            // connect attempts closer than 1 s to the last one are dropped by SocketHelper
            waitUntil { System.currentTimeMillis() - SocketHelper.INSTANCE.lastTryTime > 1000 }
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            waitUntil { socket.getReceived(8).size == 2 && socket.openConnections == 1 }
            assertEquals(listOf("common_net_change", "homework_top_class_refresh_try"), posted)
        } finally {
            LiveBus.get().subscribe<Boolean>("common_net_change").removeObserver(netChange)
            LiveBus.get().subscribe<Boolean>("homework_top_class_refresh_try").removeObserver(classRefresh)
        }
    }

    // The pen callback goes with the main screen: a link report that comes after the screen is
    // gone (a device reports the drop later than the disconnect call) is not heard by it.
    @Test
    fun aClosedMainScreenNoLongerHearsThePen() {
        penAndSessionUp()
        fun drops() = synchronized(api) {
            api.data.getAsJsonArray("actionLogs").count { it.asJsonObject.get("dzbNo")?.asString == mac && it.asJsonObject.get("args").asString.contains("\"actType\":3") }
        }
        val before = drops()
        closeScreens()
        waitUntil { !pen.connected && drops() > before }
        Thread.sleep(1000) // every report of the screen's own disconnect is in
        idle()
        val closed = drops()
        pen.linkLost()
        pen.awaitIdle()
        runCatching { waitUntil(2_000) { drops() > closed } }
        assertEquals(closed, drops())
    }

    // A bound pen whose link drops is reported offline and connected again; after the user
    // disconnects it, it is not.
    @Test
    fun boundPenReconnectsAfterALinkDropButNotAfterTheUserDisconnects() {
        penAndSessionUp()
        val shareViewModel = (app as BaseApp).getAppViewModelProvider().get(AppViewModel::class.java)
        waitUntil { shareViewModel.getCurrentPen().battery == 80 } // base info allows a reconnect
        val onlineReports = socket.getReceived(2).size
        pen.linkLost()
        waitUntil(15_000) { pen.connectCount == 2 && pen.connected }
        assertEquals(mac, socket.getReceived(3).first().get("mac").asString)
        waitUntil { socket.getReceived(2).size > onlineReports }

        shareViewModel.disconnectPen()
        PenConnectViewModel().toDisconnectPen()
        pen.awaitIdle()
        waitUntil { !pen.connected }
        idleFor(500)
        assertEquals(2, pen.connectCount)
    }
}
