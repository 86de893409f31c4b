/*
 * Calls VMFileReader.openFile directly, with the main activity as context, and checks which
 * activity each call starts. A PDF is downloaded, and the FileReaderActivity intent carries a
 * filePath whose bytes match the URL's content. The reader's system button then hands the file on
 * as ACTION_VIEW with type application/pdf. Images and videos go straight to the preview and
 * player activities without any download. A PDF opened a second time is served without a new
 * request.
 */
package cn.com.dratavo.a_common.ui.file

import android.content.Intent
import android.view.View
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.ui.base.ImagePreViewActivity
import cn.com.dratavo.b_module_mine.ui.wei.VideoPlayActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/**
 * X3. Nothing on the running screens calls VMFileReader.openFile yet (its only user, the class
 * bank card screen, has no caller), so the view model of the app is driven here over the main screen.
 */
class VMFileReaderTest : AppTest() {

    /**
     * Counts recorded API requests whose path equals the URL minus the base URL, so a result of 0
     * means that file was never fetched.
     */
    private fun downloads(url: String) = api.requests.count { it["path"].asString == url.removePrefix(api.baseUrl) }

    @Test
    fun x3_fileIsDownloadedOpenedInTheReaderAndHandedToTheSystem() { // X3
        loggedIn()
        val main = openMain()
        // Clears the activities started so far, so nextStarted returns the intent that openFile
        // launches.
        shadowOf(app).clearNextStartedActivities()
        val url = api.baseUrl + "files/pdf/courseware.pdf"
        VMFileReader().openFile(main, "courseware.pdf", url)
        val started = nextStarted()
        assertEquals(FileReaderActivity::class.java.name, started.component!!.className)
        assertArrayEquals(URL(url).readBytes(), File(started.getStringExtra("filePath")!!).readBytes())
        val reader = open<FileReaderActivity>(started)
        assertTrue(texts(reader).contains("courseware.pdf"))
        reader.findViewById<View>(R.id.iv_system).performClick()
        val system = nextStarted()
        assertEquals(Intent.ACTION_VIEW, system.action)
        assertEquals("application/pdf", system.type)
    }

    @Test
    fun imagesAndVideosOpenWithoutDownloadAndACachedFileIsNotFetchedAgain() {
        loggedIn()
        val main = openMain()
        shadowOf(app).clearNextStartedActivities()
        val reader = VMFileReader()
        reader.openFile(main, "art.png", api.baseUrl + "files/img/art_CR1.png")
        assertEquals(ImagePreViewActivity::class.java.name, nextStarted().component!!.className)
        reader.openFile(main, "ML1.mp4", api.baseUrl + "files/video/ML1.mp4")
        val video = nextStarted()
        assertEquals(VideoPlayActivity::class.java.name, video.component!!.className)
        assertEquals(api.baseUrl + "files/video/ML1.mp4", video.getStringExtra("url"))
        assertEquals(0, downloads(api.baseUrl + "files/img/art_CR1.png") + downloads(api.baseUrl + "files/video/ML1.mp4"))

        val url = api.baseUrl + "files/pdf/export_cached.pdf"
        reader.openFile(main, "export.pdf", url)
        // The first open fetches the file, and the request count is taken after it, so the second
        // open must add no request and still start FileReaderActivity.
        nextStarted()
        val fetched = downloads(url)
        reader.openFile(main, "export.pdf", url)
        assertEquals(FileReaderActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(fetched, downloads(url))
    }
}
