package cn.com.dratavo.b_module_home.ui.detail

import cn.com.dratavo.a_common.app.download.DownloadBean
import cn.com.dratavo.a_common.app.download.DownloadUtils
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import cn.com.melvonex.dmpenserversdk.standin.StandInPen
import cn.com.melvonex.dmpenserversdk.standin.StandInPenFrames
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.concurrent.thread

class HomeworkDetailDotPreActivityTest : AppTest() {

    private val pen = StandInPen("A8:90:42:00:00:01")

    @After
    fun stopPen() = pen.shutdown()

    // P3: writing on a homework page opens its live preview, which loads the homework with its
    // downloaded history and, after pen-up, sends history and live strokes in the answer frame
    // for recognition.
    @Test
    fun p3_writingOnAPageOpensItsLivePreview() {
        loggedIn()
        downloadServiceBound()
        pen.advertise()
        openMain()
        // The pen is connected and has reported online before anything is written.
        waitUntil { pen.connected && socket.getReceived(2).isNotEmpty() }

        pen.write(StandInPenFrames.pageCode(1, 1, 1, 3), listOf(1900 to 1500, 1950 to 1520, 2000 to 1550))
        val intent = waitFor {
            // Each poll takes the next started activity, so other activities started meanwhile are
            // dropped.
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == HomeworkDetailDotPreActivity::class.java.name }
        }
        assertEquals("1.1.1.3", intent.getStringExtra("page"))
        // The preview is built through a controller, so the finally block can take it through its
        // lifecycle to destroy.
        val controller = Robolectric.buildActivity(HomeworkDetailDotPreActivity::class.java, intent).setup()
        val preview = controller.get()
        try {
            waitUntil { texts(preview).contains("一元一次方程 课时练2") }
            // downloads and the 500 ms pause after pen-up run on the clock
            val recognition = waitFor(15_000) {
                idleFor(50)
                // The recognition request must carry the token of the current session.
                api.requests.firstOrNull { it.get("path").asString.endsWith("discernIgnoreOldTrajectory.do") && it.get("token").asString == api.sessionId }
            }.getAsJsonObject("params")
            assertEquals("Q21", recognition.getAsJsonArray("questionId")[0].asString)
            val trajectory = recognition.getAsJsonArray("trajectory")[0].asString
            assertTrue(trajectory.contains("\"x\":1960,\"y\":1530,\"cmd\":2")) // history, from the download
            assertTrue(trajectory.contains("\"x\":1900,\"y\":1500,\"cmd\":2")) // live, from the pen
        } finally {
            controller.pause().stop().destroy() // its page observer outlives the test otherwise
            idle()
        }
    }

    // a history entry without an address gets no download, and the batch still returns
    @Test
    fun p3_anEntryWithoutAnAddressDoesNotHoldTheHistoryDownload() {
        // The download runs on a daemon thread with a bounded join, so a hang fails the test
        // instead of blocking it.
        val download = thread(isDaemon = true) {
            DownloadUtils.startDownload(arrayListOf(DownloadBean(File(app.cacheDir, "history.txt").path, "")))
        }
        download.join(5_000)
        assertFalse(download.isAlive)
    }
}
