package com.dratavo.socketmodule

import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.socket.SocketHelper
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SocketSessionTest : AppTest() {

    private val mac = "A8:90:42:00:00:01"

    // P4: after login MainActivity opens the socket session: login (8→9), pen online (2→7),
    // heartbeats, a reconnect after the server drops it, and answers to the live-class pushes.
    @Test
    fun p4_sessionLogsInReportsPenHeartbeatsReconnectsAndAnswersPushes() {
        loggedIn()
        CacheUtil.setConnectMac(mac)
        openMain()

        val login = waitFor { socket.getReceived(8).firstOrNull() }
        assertEquals(CacheUtil.getUser()!!.userId, login.get("userId").asString)
        assertEquals(CacheUtil.getUser()!!.jsessionid, login.get("token").asString)
        assertEquals(mac, waitFor { socket.getReceived(2).firstOrNull() }.get("mac").asString)
        waitFor { socket.getReceived(4).firstOrNull() } // heartbeat {"eventType":4}

        val connections = socket.connectionCount
        socket.dropClients()
        // The count taken before the drop tells a new connection from the old one. A second
        // eventType 2 shows the pen was reported again on that new connection.
        waitUntil(15_000) { socket.connectionCount > connections && socket.getReceived(2).size == 2 }

        socket.pushLiveOpen("G9")
        waitFor { socket.getReceived(70006).firstOrNull() }
        waitUntil { ENV.classRecord?.socketGroupId == "G9" }
        socket.pushLiveClose()
        waitFor { socket.getReceived(70008).firstOrNull() }
        waitUntil { ENV.classRecord == null }
    }

    // A login the server never answers fails after the ACK timeout (5 s): the client drops the
    // connection and reports no pen.
    @Test
    fun unansweredLoginTimesOutAndTheClientDrops() {
        socket.setSilent(8, true)
        try {
            loggedIn()
            CacheUtil.setConnectMac(mac)
            openMain()
            waitFor { socket.getReceived(8).firstOrNull() }
            // The client is connected while the login is still unanswered, so the drop awaited
            // next comes from the ACK timeout and not from a failed connect.
            assertTrue(SocketHelper.INSTANCE.isConnected())
            waitUntil(8_000) { socket.openConnections == 0 }
            assertFalse(SocketHelper.INSTANCE.isConnected())
            assertTrue(socket.getReceived(2).isEmpty())
        } finally {
            socket.setSilent(8, false)
        }
    }
}
