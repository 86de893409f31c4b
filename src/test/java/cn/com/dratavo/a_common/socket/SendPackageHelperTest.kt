package cn.com.dratavo.a_common.socket

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.data.room.database.AppDatabase
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import cn.com.melvonex.dmpenserversdk.standin.StandInPen
import cn.com.melvonex.dmpenserversdk.standin.StandInPenFrames
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SendPackageHelperTest : AppTest() {

    private val pen = StandInPen("A8:90:42:00:00:01")
    private val db get() = AppDatabase.instance
    /**
     * Strokes are counted in both tables, so the count reads 0 only once points and packages have
     * both been deleted.
     */
    private fun stored() = db.daoPoint().selectCount() + db.packageDao().selectCount()

    /** Main open, the bound pen auto-connected and reported online (7 starts the upload). */
    private fun writingSession() {
        db.clearAllTables() // Room outlives a test here: earlier tests' strokes would be sent first
        loggedIn()
        pen.advertise()
        openMain()
        waitUntil { pen.connected && socket.getReceived(2).isNotEmpty() }
    }

    @After
    fun stopPen() = pen.shutdown()

    // Strokes written while the socket is down stay in Room and go out after the session is back;
    // the key-5 ACK deletes them.
    @Test
    fun strokesWrittenOfflineAreKeptThenSentAndDeletedOnAck() {
        writingSession()
        // The socket goes down before writing, so nothing can be sent while the strokes are
        // stored.
        SocketHelper.INSTANCE.disConnect()
        pen.write(StandInPenFrames.pageCode(1, 1, 1, 1), listOf(1500 to 1540, 1520 to 1575))
        waitUntil { stored() > 0 }
        // After 1.5 s with the socket down the strokes are still stored and nothing has gone out
        // on key 1.
        idleFor(1500)
        assertTrue(stored() > 0)
        assertTrue(socket.getReceived(1).isEmpty())

        // More than 1000 ms must pass after lastTryTime before tryConnectSocket is called again.
        waitUntil { System.currentTimeMillis() - SocketHelper.INSTANCE.lastTryTime > 1000 }
        SocketHelper.INSTANCE.tryConnectSocket()
        val sent = waitFor(15_000) { socket.getReceived(1).firstOrNull() }
        assertEquals("1.1.1.1", sent.get("page").asString)
        waitUntil { stored() == 0 }
    }

    // A package the server refuses (5 with status 1) stays queued and is resent; after three
    // failures in a row the upload stops and reports status 2.
    @Test
    fun refusedPackageStaysQueuedAndUploadStopsAfterThreeFailures() {
        writingSession()
        // Key-1 replies now carry status 1, which is a refusal; the finally block puts the status
        // back to 0.
        socket.setReplyStatus(1, 1)
        try {
            pen.write(StandInPenFrames.pageCode(1, 1, 1, 2), listOf(700 to 1050, 900 to 1100))
            waitUntil(15_000) { LiveBus.get().subscribe<Int>("class_live_pen_upload_status").value == 2 }
            val sent = socket.getReceived(1)
            assertEquals(3, sent.size)
            // All three sends carry one msgId, so the same package was resent rather than a new
            // one built.
            assertEquals(1, sent.map { it.get("msgId").asString }.distinct().size)
            assertEquals(1, db.packageDao().selectCount())
        } finally {
            socket.setReplyStatus(1, 0)
            // The upload stopped after the third failure, so it is started again to drain the
            // queued package; later tests then start with empty tables.
            SendPackageHelper.INSTANCE.start()
            waitUntil { stored() == 0 }
        }
    }
}
