package cn.com.dratavo.b_module_main.helper

import cn.com.dratavo.a_common.data.room.database.AppDatabase
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import cn.com.melvonex.dmpenserversdk.standin.StandInPen
import cn.com.melvonex.dmpenserversdk.standin.StandInPenFrames
import cn.com.melvonex.dotmatrixpensdk.info.PointInfo
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class DotReceiverHelperTest : AppTest() {

    private val mac = "A8:90:42:00:00:01"
    private val pen = StandInPen(mac)

    private fun writingSession() {
        loggedIn()
        pen.advertise()
        openMain()
        waitUntil { pen.connected && socket.getReceived(2).isNotEmpty() }
    }

    /** The points the socket got for a page, in order, as "x,y,cmd". */
    private fun sentPoints(packs: List<JsonObject>, page: String) =
        packs.filter { it.get("page").asString == page }
            .flatMap { p -> p.getAsJsonArray("pointList").map { it.asJsonObject } }
            .map { "${it.get("x")},${it.get("y")},${it.get("cmd")}" }

    @After
    fun stopPen() = pen.shutdown()

    // P2: points from the pen become a stroke saved in Room, sent as key 1 and deleted on the ACK.
    @Test
    fun p2_penStrokeIsSentOverTheSocketAndDeletedOnAck() {
        writingSession()
        pen.write(StandInPenFrames.pageCode(1, 1, 1, 1), listOf(1500 to 1540, 1510 to 1560, 1520 to 1575))
        val sent = waitFor { socket.getReceived(1).firstOrNull { it.get("page").asString == "1.1.1.1" } }
        assertEquals(mac, sent.get("mac").asString)
        assertEquals("u1001", sent.get("userId").asString)
        assertEquals("1.1.1.1", sent.get("page").asString)
        assertEquals(listOf(1, 1, 1, 1), listOf("segment", "shelf", "book", "pageIndex").map { sent.get(it).asInt })
        assertEquals(listOf("1500,1540,2", "1510,1560,1", "1520,1575,3"), sentPoints(listOf(sent), "1.1.1.1"))
        waitUntil { AppDatabase.instance.packageDao().selectCount() + AppDatabase.instance.daoPoint().selectCount() == 0 }
    }

    // A page marker holds for later batches, so a stroke split over two notifications keeps its
    // page; a new page marker ends the open stroke under the old page.
    @Test
    fun strokeAcrossBatchesKeepsItsPageAndAPageChangeEndsTheOpenStroke() {
        writingSession()
        fun p(x: Int, y: Int, cmd: Int) = PointInfo().also { it.x = x; it.y = y; it.cmd = cmd }
        pen.sendPoints(listOf(p(StandInPenFrames.pageCode(1, 1, 1, 1), 0, 4), p(10, 10, 2), p(11, 11, 1)))
        pen.awaitIdle()
        pen.sendPoints(listOf(p(12, 12, 1), p(13, 13, 3), p(14, 14, 2), p(15, 15, 1)))
        pen.awaitIdle()
        pen.sendPoints(listOf(p(StandInPenFrames.pageCode(1, 1, 1, 2), 0, 4), p(20, 20, 2), p(21, 21, 3)))
        waitUntil { sentPoints(socket.getReceived(1), "1.1.1.2").isNotEmpty() }
        waitUntil { AppDatabase.instance.packageDao().selectCount() + AppDatabase.instance.daoPoint().selectCount() == 0 }
        val packs = socket.getReceived(1)
        assertEquals(listOf("10,10,2", "11,11,1", "12,12,1", "13,13,3", "14,14,2", "15,15,1"), sentPoints(packs, "1.1.1.1"))
        assertEquals(listOf("20,20,2", "21,21,3"), sentPoints(packs, "1.1.1.2"))
    }
}
