package cn.com.melvonex.b_module_class

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import cn.com.dratavo.a_common.app.widget.webview.MyWebView
import cn.com.dratavo.a_common.data.model.bean.ClassRecordBean
import cn.com.dratavo.a_common.data.model.bean.ClassRecordTrackBean
import cn.com.dratavo.a_common.dmpen.dialog.PenDialogFragment
import cn.com.dratavo.a_common.dmpen.view.LiveDotView
import cn.com.dratavo.a_common.ui.base.ImagePreViewActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import cn.com.dratavo.smarthomeworkforstudent.R as AppR
import cn.com.melvonex.b_module_class.clazz.ui.ClazzBankH5ResourceActivity
import cn.com.melvonex.b_module_class.clazz.ui.dot.DotPlayActivity
import cn.com.melvonex.b_module_class.ui.ClassLiveDetailActivity
import cn.com.melvonex.b_module_class.ui.ClassLiveDotViewFragment
import cn.com.melvonex.b_module_class.ui.ClassRecordDetailActivity
import cn.com.melvonex.b_module_class.ui.ClassRecordDetailTrackFragment
import cn.com.melvonex.b_module_class.ui.ClassRecordListFragment
import cn.com.melvonex.dmpenserversdk.standin.StandInPen
import cn.com.melvonex.dmpenserversdk.standin.StandInPenFrames
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dratavo.socketmodule.netty.SocketClientCore
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

/** C1–C4: class records, record detail, live class, dot playback and image preview. */
class ClassTest : AppTest() {

    private fun paths() = api.getRequests().map { it.get("path").asString }

    /**
     * This searches depth first: each fragment is checked, then its child fragments, and the first
     * ClassRecordListFragment found wins. It returns null when none is attached yet, which lets
     * waitFor keep polling.
     */
    private fun find(fm: FragmentManager): ClassRecordListFragment? {
        for (f: Fragment in fm.fragments) {
            if (f is ClassRecordListFragment) return f
            find(f.childFragmentManager)?.let { return it }
        }
        return null
    }

    /** The list's live panel (its first header). */
    private fun panel(fg: ClassRecordListFragment) =
        (fg.requireView().findViewById<RecyclerView>(R.id.recycleView).adapter as BaseQuickAdapter<*, *>).headerLayout!!

    /**
     * The adapter's data holds only the record beans. The header is not part of this list, though
     * it takes adapter position 0.
     */
    private fun rows(fg: ClassRecordListFragment) =
        (fg.requireView().findViewById<RecyclerView>(R.id.recycleView).adapter as BaseQuickAdapter<*, *>).data

    /**
     * Both waits are needed. The fragment may be attached before its view exists, and its first
     * page arrives from the API after the view is built.
     */
    private fun classTab(): ClassRecordListFragment {
        loggedIn()
        val main = openMain()
        main.findViewById<View>(AppR.id.root_class).performClick()
        idle()
        // If the fragment exists but has no view yet, takeIf yields null, so waitFor keeps
        // polling.
        val fg = waitFor { find(main.supportFragmentManager)?.takeIf { it.view != null } }
        waitUntil { rows(fg).isNotEmpty() }
        return fg
    }

    // C1: the live class CR9 shows in the panel, the three finished records below, a pull asks
    // page 1 again, and a tap on the panel opens the live class.
    @Test
    fun c1_livePanelRecordsRefresh() {
        val fg = classTab()
        val v = fg.requireView()
        assertEquals(listOf("CR1", "CR2", "CR3"), rows(fg).map { (it as ClassRecordBean).courseRecordId })
        val head = panel(fg)
        assertEquals(View.VISIBLE, head.findViewById<View>(R.id.ll_class_open).visibility)
        assertEquals("数学", head.findViewById<TextView>(R.id.tv_subject).text.toString())
        assertEquals("30天内的课堂视频支持回放", head.findViewById<TextView>(R.id.tv_title_class_tips).text.toString())

        // The count taken before the pull lets the wait below tell the new request from the one
        // made when the tab opened.
        val before = paths().count { it == "app/homework/student/class/classrecord/page.do" }
        // Setting isRefreshing by hand does not call the listener, so the listener the fragment
        // registered is read from the private mListener field and called, as a pull would.
        fg.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).let { it.isRefreshing = true }
        val m = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (m.get(v.findViewById(R.id.swipeRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Both conditions are required: the page request must have gone out, and the fragment must
        // have ended the refresh, which shows the answer was handled.
        waitUntil { paths().count { it == "app/homework/student/class/classrecord/page.do" } > before
            && !v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }
        // After the refresh the list still holds three rows, so page 1 replaced the rows rather
        // than being appended to them.
        assertEquals(3, rows(fg).size)

        head.findViewById<View>(R.id.ll_class_open).performClick()
        val intent = nextStarted()
        assertEquals(ClassLiveDetailActivity::class.java.name, intent.component!!.className)
    }

    // C2: a finished record opens its detail: the report tab loads /learningReport for the record;
    // the review tab plays the first of its two videos, the end of a video plays the next and the
    // picker goes back; the timeline shows the class time and the interactions not cancelled.
    @Test
    @Config(shadows = [LoadRecorder::class])
    fun c2_recordDetailReportVideosTimeline() {
        // The URL list is shared by the whole run and also holds loads made while MainActivity
        // opened, so it is cleared just before the detail opens.
        val fg = classTab()
        LoadRecorder.urls.clear()
        row(fg.requireView().findViewById(R.id.recycleView), 1).performClick() // CR1, under the header
        val detail = show<ClassRecordDetailActivity>(nextStarted())
        // Bridge calls injected as javascript: URLs are dropped. The only page load expected is
        // the report page for CR1 with the user's common parameters.
        assertEquals(listOf(h5("/learningReport", "courseRecordId=CR1")), LoadRecorder.urls.filter { !it.startsWith("javascript:") })

        val track = detail.supportFragmentManager.fragments.filterIsInstance<ClassRecordDetailTrackFragment>().single()
        val list = track.requireView().findViewById<RecyclerView>(R.id.recycleView)
        @Suppress("UNCHECKED_CAST") val rows = (list.adapter as BaseQuickAdapter<ClassRecordTrackBean, *>)
        // The timeline arrives after the screen opens, so the wait is for its six rows.
        waitUntil { rows.data.size == 6 }
        assertEquals(listOf("I1", "I2", "I3", "I4", "I6", "I7"), rows.data.map { it.interactionId })
        val head = rows.headerLayout!!
        assertEquals("上课时长：44分钟", head.findViewById<TextView>(R.id.tv_class_time).text.toString())

        val player = head.findViewById<GSYBaseVideoPlayer>(R.id.detailPlayer)
        val video = { n: Int -> api.baseUrl + "files/video/CR1_$n.mp4" }
        // Playback starts asynchronously. The wait is for the first video's URL together with the
        // playing state.
        waitUntil { player.url == video(1) && player.currentState == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING }
        (GSYBaseVideoPlayer::class.java.getDeclaredField("mVideoAllCallBack").apply { isAccessible = true }
            .get(player) as VideoAllCallBack).onAutoComplete(video(1))
        // The end of a video is simulated by calling the player's private VideoAllCallBack
        // directly, with the first URL. The fragment should switch to the second video, index 1.
        assertEquals(video(2), player.url)
        assertEquals(1, track.currentVideo)
        // Tapping row 0 of the video picker goes back to the first video, and currentVideo returns
        // to 0.
        row(head.findViewById(R.id.rv_video), 0).performClick()
        assertEquals(video(1), player.url)
        assertEquals(0, track.currentVideo)
    }

    // C3: the live panel opens the live class on its RTMP address; entering is reported over the
    // socket and the API, a teacher push shows its overlay, a page the pen writes on is shown with
    // its strokes, the battery opens the pen dialog, and back asks to confirm; leaving is reported
    // with the seconds watched.
    @Test
    fun c3_liveEnterOverlayLeave() {
        // The pen is advertised before MainActivity opens, so a scan started then can report it.
        pen.advertise()
        val fg = classTab()
        // Entering is reported over the socket, so the test waits up to 20 s for the pen link and
        // the socket login first.
        waitUntil(20_000) { pen.connected && SocketClientCore.getInstance().isUserLogin }
        fun watched() = synchronized(api) { api.data.getAsJsonArray("liveWatchRecords").map { it.asJsonObject } }
        // Records from earlier tests stay in the run-wide data, so only those past this count
        // belong to this test.
        val before = watched().size
        panel(fg).findViewById<View>(R.id.ll_class_open).performClick()
        val live = show<ClassLiveDetailActivity>(nextStarted())
        val entered = System.currentTimeMillis()
        val player = live.findViewById<GSYBaseVideoPlayer>(R.id.detail_player)
        assertEquals("rtmp://127.0.0.1:1935/live/CR9", player.url)
        assertEquals("王老师的数学课", player.title)
        // Socket key 70001 is expected when entering, carrying the live class's group G9.
        assertEquals("G9", waitFor { socket.getReceived(70001).firstOrNull() }.get("socketGroupId").asString)
        val enter = waitFor { watched().drop(before).firstOrNull() }
        // The enter report has type 1 and zero seconds watched.
        assertEquals(listOf("CR9", "1", "0"), listOf("courseRecordId", "type", "learnSecond").map { enter.get(it).asString })

        // A teacher push with event 43001 should make the overlay visible with its title.
        socket.push("""{"key":43001,"eventType":43001}""")
        waitUntil { live.findViewById<View>(R.id.ll_dialog).visibility == View.VISIBLE }
        assertEquals("老师邀请你进行书写演示", live.findViewById<TextView>(R.id.tv_dialog_title).text.toString())

        // In StandInPen.write, the page code is sent first as a page-change point. Then comes one
        // stroke: (1000,1000) as pen down, and (1100,1050) as the last point with cmd 3, meaning
        // pen up.
        pen.write(StandInPenFrames.pageCode(1, 1, 9, 1), listOf(1000 to 1000, 1100 to 1050))
        // The dot fragment and its view appear only once a written page arrives. Until then the
        // chain yields null, and waitFor keeps polling.
        val drawn = waitFor { live.supportFragmentManager.fragments.filterIsInstance<ClassLiveDotViewFragment>()
            .firstOrNull()?.view?.findViewById<LiveDotView>(R.id.dotView)?.getLastPoint(true) }
        // The last point drawn matches the stroke's end: x 1100, y 1050, cmd 3.
        assertEquals(listOf(1100, 1050, 3), listOf(drawn.x, drawn.y, drawn.cmd))
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.dotLL).visibility)
        // The background for the page written on is asked for by its code, which is expected as
        // resourcePage 1.1.9.1.
        assertTrue(api.getRequests().any { it.get("path").asString == "homework/selectBackgroundPicByResourcePage.do"
            && it.getAsJsonObject("params").getAsJsonArray("resourcePage")[0].asString == "1.1.9.1" })

        player.findViewById<View>(R.id.batteryView).performClick()
        idle()
        (live.supportFragmentManager.findFragmentByTag("penListDialog") as PenDialogFragment).dismiss()
        idle()

        // More than 1100 ms must pass, so the leave report can carry at least one whole second.
        waitUntil { System.currentTimeMillis() - entered > 1_100 } // a second watched
        live.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        val confirm = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(texts(confirm).containsAll(listOf("确定退出课堂吗？", "正在上课中，建议专心听课哦")))
        // Confirming the exit only finishes the activity. The leave reports are checked after the
        // pause below.
        confirm.findViewById<View>(AppR.id.btn_left).performClick()
        assertTrue(live.isFinishing)
        // The controller is taken out of the opened list so that closeScreens does not end it a
        // second time.
        val closing = opened.removeAt(opened.size - 1) // the system pauses it now and ends it later
        // The finally block stops and destroys the screen even if a check fails, so it no longer
        // listens after this test.
        try {
            closing.pause()
            // Socket key 70003 is expected when leaving, again with group G9.
            assertEquals("G9", waitFor { socket.getReceived(70003).firstOrNull() }.get("socketGroupId").asString)
            // The leave report is the second record past the count taken before entering.
            val leave = waitFor { watched().drop(before + 1).firstOrNull() }
            assertEquals("2", leave.get("type").asString)
            assertTrue(leave.get("learnSecond").asInt >= 1)
        } finally {
            closing.stop().destroy()
        }
    }

    // C4: the question-bank page's bridge calls open the dot playback, which fetches the strokes and
    // the page background and replays the strokes, and the image preview, paged at the chosen picture.
    @Test
    fun c4_dotPlaybackAndImagePreview() {
        // No MainActivity is opened here. The question-bank screen is shown directly with a test
        // ID and name.
        loggedIn()
        val bank = show<Activity>(Intent(app, ClazzBankH5ResourceActivity::class.java).putExtra("testId", "T1").putExtra("testName", "随堂测"))
        // The bridge object registered under AndroidJs is fetched from the shadow, so its methods
        // can be called as the page's script would.
        val js = shadowOf(bank.findViewById<WebView>(R.id.webView)).getJavascriptInterface("AndroidJs") as MyWebView
        val base = api.baseUrl
        js.playDotmatrix("""{"defaultIndex":0,"dotmatrixList":[{"width":"5600","height":"7920","xMultiple":1,"yMultiple":1,
            "backgroundUrl":"${base}files/img/page_1.1.9.1.png","trajectoryUrl":"${base}files/dot/dot_demo.txt"}]}""")
        val play = show<Activity>(nextStarted())
        assertEquals(DotPlayActivity::class.java, play.javaClass)
        // With one page and defaultIndex 0, the counter reads 1/1.
        assertTrue(texts(play).contains("1/1"))
        // The strokes are fetched and replayed asynchronously. The check is on the final replayed
        // point from the demo file.
        val last = waitFor { play.findViewById<LiveDotView>(R.id.dotView).getLastPoint() }
        assertEquals(listOf(1400, 1320, 3), listOf(last.x, last.y, last.cmd))
        waitUntil { paths().contains("files/img/page_1.1.9.1.png") }

        js.playPhoto("""{"defaultIndex":1,"pics":[{"fileUrl":"${base}files/img/a.png"},{"fileUrl":"${base}files/img/b.png"}]}""")
        val preview = show<Activity>(nextStarted())
        assertEquals(ImagePreViewActivity::class.java, preview.javaClass)
        // defaultIndex 1 opens the pager at the second of two pictures, so the counter reads 2/2.
        assertEquals(1, preview.findViewById<ViewPager2>(AppR.id.viewPager2).currentItem)
        assertTrue(texts(preview).contains("2/2"))
    }

    // ---------------------------------------------------------------- steps

    private val pen = StandInPen("A8:90:42:00:00:01")

    @After
    fun stopPen() = pen.shutdown()

}

/** Every URL a web view is asked to load (the screens load theirs while they are being built). */
@Implements(WebView::class)
class LoadRecorder : ShadowWebView() {
    /**
     * This list lives for the whole run and is never cleared here. A test that reads it must clear
     * it first.
     */
    companion object {
        val urls = ArrayList<String>()
    }

    @Implementation
    override fun loadUrl(url: String) {
        urls.add(url)
        // Calling the superclass keeps ShadowWebView's own record of the last loaded URL.
        super.loadUrl(url)
    }
}
