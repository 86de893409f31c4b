/*
 * Exercises the homework tab end to end under Robolectric. It covers the paged list with its
 * subject popup and the search reached through the main navigation graph. It also covers the
 * detail activity with its dot pages, zoom, answer check and homework wall, plus the question
 * analysis sheet and the single-question web page. Tests click real views, then read back the UI,
 * the requests recorded by api and the messages received by socket. The private steps at the end
 * build on each other: openList logs in and waits for data, openDetail and openSearch start from
 * it, and since filters requests made after a count taken before an action.
 */
package cn.com.dratavo.b_module_home

import android.app.Activity
import android.graphics.Bitmap
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.config.FilePathUtils
import cn.com.dratavo.a_common.app.util.QuestionUtils
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.data.model.bean.ImageCombineWrapperBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PreOrNextHomework
import cn.com.dratavo.a_common.ui.base.ImageCombineActivity
import cn.com.dratavo.b_module_home.adapter.HomeworkListAdapter
import cn.com.dratavo.b_module_home.ui.HomeworkListFragment
import cn.com.dratavo.b_module_home.ui.HomeworkSingleDetailActivity
import cn.com.dratavo.b_module_home.ui.detail.HomeworkDetailActivity
import cn.com.dratavo.b_module_home.ui.widget.BottomSeqDialog
import cn.com.dratavo.b_module_home.ui.widget.DotPageSeqView
import cn.com.dratavo.b_module_home.ui.widget.DotPageView
import cn.com.dratavo.b_module_home.ui.widget.DotScrollView
import cn.com.dratavo.b_module_main.ui.activity.MainActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs H1–H6 of the homework tab, from the main screen against the stand-in servers. */
class HomeworkTabTest : AppTest() {

    // H1: subject popup, load more by 20, tap opens the detail
    @Test
    fun h1_homeworkList() {
        // openList already waited for a non-empty list, and the first page holds 20 rows.
        val (main, rv) = openList()
        val list = rv.adapter as HomeworkListAdapter
        assertEquals(20, list.data.size)
        assertTrue(texts(row(rv, 0)).containsAll(listOf("一元一次方程 课时练2", "待检查", "数学", "2024-03-14")))

        // n marks the request count before scrolling, so since(n, ...) sees only the load-more.
        // Scrolling to the last row requests page 2, and the list grows from 20 to 23, a second
        // page of 3.
        var n = api.requests.size
        rv.scrollToPosition(list.itemCount - 1)
        waitUntil { list.data.size == 23 }
        assertEquals("2", since(n, "homeworkList.do").single().p("pageIndex"))

        val page = listFragment(main).requireView()
        page.findViewById<View>(R.id.tv_lesson_name).performClick()
        idle()
        // The popup is read only after the tap, and the !! fails the test if the tap did not
        // create it.
        val popup = listFragment(main).subjectPopupWindow!!
        assertTrue(popup.isShowing)
        val subjects = popup.contentView.findViewById<RecyclerView>(R.id.rv_class_name)
        // Row 0 is "全部学科", followed by one row per subject. Tapping row 2 (英语) must send a single
        // list request with lessonId L2.
        assertEquals(listOf("全部学科", "数学", "英语"), (0 until 3).map { texts(row(subjects, it)).first() })
        n = api.requests.size
        row(subjects, 2).performClick()
        waitUntil { list.data.map { it.name } == listOf("Unit 3 单词听写") }
        assertEquals("L2", since(n, "homeworkList.do").single().p("lessonId"))
        assertEquals("英语", page.findViewById<TextView>(R.id.tv_lesson_name).text.toString())

        row(rv, 0).performClick()
        val started = nextStarted()
        assertEquals(HomeworkDetailActivity::class.java.name, started.component!!.className)
        val bean = started.getSerializableExtra("reqHomeworkBean") as PreOrNextHomework
        // The bean sent to HomeworkDetailActivity carries testId, classId, courseId and lessonId
        // of the only homework left after filtering.
        assertEquals(listOf("T3", "C1", "K3", "L2"), listOf(bean.testId, bean.classId, bean.courseId, bean.lessonId))
    }

    // H1 rules: at the last page a load-more asks nothing more; pull-to-refresh starts again at page 1
    @Test
    fun listPagingStopsAtLastPageAndRefreshRestarts() {
        val (main, rv) = openList()
        val list = rv.adapter as HomeworkListAdapter
        // The first scroll loads page 2 (20 to 23). Page 2 holds fewer than 20 rows, so it is the
        // last page, and the second scroll below must send no request.
        rv.scrollToPosition(list.itemCount - 1)
        waitUntil { list.data.size == 23 }
        val n = api.requests.size
        rv.scrollToPosition(list.itemCount - 1)
        // Half a second of idle time gives a load-more the chance to fire, and the empty since(n)
        // result shows none did.
        idleFor(500)
        assertTrue(since(n, "homeworkList.do").isEmpty())
        assertEquals(23, list.data.size)

        val swipe = listFragment(main).requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // The listener is called directly, taken from the layout by reflection, instead of playing
        // a pull gesture. The refresh must ask for pageIndex 1 and replace the 23 rows with a
        // fresh 20.
        refreshListener(swipe).onRefresh()
        waitUntil { since(n, "homeworkList.do").isNotEmpty() && !swipe.isRefreshing }
        assertEquals("1", since(n, "homeworkList.do").single().p("pageIndex"))
        assertEquals(20, list.data.size)
    }

    // H1 rules: a school year without subjects shows the toast and the empty page and asks for no list
    @Test
    fun listWithoutSubjectsShowsEmptyPage() {
        val student = api.data.getAsJsonArray("students")[0].asJsonObject
        // The student record is changed under the api lock, so the server side sees the change
        // whole. The finally block puts 2023 back, so later tests have subjects again.
        synchronized(api) { student.addProperty("beginYear", "2021") }
        try {
            loggedIn()
            // n is read before Main opens, so any list request made during the whole start-up
            // would appear in since(n).
            val n = api.requests.size
            val main = openMain()
            waitUntil { ShadowToast.getTextOfLatestToast() == "暂无学科" }
            val page = listFragment(main).requireView()
            assertEquals("暂无学科", page.findViewById<TextView>(R.id.tv_lesson_name).text.toString())
            assertTrue(texts(page.findViewById<View>(R.id.swipeRefresh)).contains("暂无数据"))
            assertTrue(since(n, "homeworkList.do").isEmpty())
        } finally {
            synchronized(api) { student.addProperty("beginYear", "2023") }
        }
    }

    // H2: the main graph's action opens the search; IME search lists highlighted matches; cancel goes back
    @Test
    fun h2_searchHomework() {
        val (main, _) = openList()
        listFragment(main).requireView().findViewById<View>(R.id.cl_search).performClick()
        idle()
        // The search is a destination of the main navigation graph hosted in nav_fragment_main, so
        // its view is taken from navFragment, not from a new activity.
        val nav = Navigation.findNavController(main, R.id.nav_fragment_main)
        assertEquals(R.id.homeworkSearchFragment, nav.currentDestination!!.id)
        val search = navFragment(main).requireView()
        val et = search.findViewById<EditText>(R.id.et_search)
        et.setText("方程")
        val n = api.requests.size
        // Calling onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key. Exactly
        // one request with keyword 方程 must follow, and it yields 2 rows.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val rv = search.findViewById<RecyclerView>(R.id.rv_homework)
        waitUntil { (rv.adapter as HomeworkListAdapter).data.size == 2 }
        assertEquals("方程", since(n, "homeworkList.do").single().p("keyword"))
        val name = row(rv, 0).findViewById<TextView>(R.id.tv_homework_name).text as Spanned
        // The name must carry exactly one ForegroundColorSpan, and the text between its start and
        // end must be the keyword itself.
        val span = name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()
        assertEquals("方程", name.substring(name.getSpanStart(span), name.getSpanEnd(span)))

        search.findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        assertEquals(R.id.mainFragment, nav.currentDestination!!.id)
    }

    // H2 rules: a blank keyword sends nothing; a keyword without matches shows the empty page
    @Test
    fun searchBlankSendsNothingAndNoMatchShowsEmpty() {
        val search = openSearch()
        val et = search.findViewById<EditText>(R.id.et_search)
        val n = api.requests.size
        // Three spaces count as a blank keyword: after 500 ms of idle time no request has gone
        // out.
        et.setText("   ")
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleFor(500)
        assertTrue(since(n, "homeworkList.do").isEmpty())

        et.setText("没有这份作业")
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The empty page is detected by the LoadLayout's current callback becoming EmptyCallback.
        // One request in total since n shows that the blank search added none.
        waitUntil { views(search, LoadLayout::class.java).single().currentCallback == EmptyCallback::class.java }
        assertEquals(1, since(n, "homeworkList.do").size)
    }

    // H2 rules: a later page that fails keeps the rows shown, tells why, and is asked for again
    @Test
    fun searchPageThatFailsKeepsTheRowsAndIsAskedForAgain() {
        val search = openSearch()
        val rv = search.findViewById<RecyclerView>(R.id.rv_homework)
        val list = rv.adapter as HomeworkListAdapter
        search.findViewById<EditText>(R.id.et_search).apply { setText("练"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitUntil { list.data.size == 20 }
        // The full array is deep-copied under the lock, so the finally block can restore it
        // independently of the broken one put in its place.
        val all = synchronized(api) { api.data.getAsJsonArray("homework").deepCopy() }
        try {
            synchronized(api) { api.data.add("homework", JsonArray().apply { add(0) }) } // the next page's request fails
            // Comparing toast counts rather than text detects the error message without depending
            // on its wording.
            val toasts = ShadowToast.shownToastCount()
            rv.scrollToPosition(list.itemCount - 1)
            waitUntil { ShadowToast.shownToastCount() > toasts }
            // The LoadLayout stays on SuccessCallback and the 20 rows remain, so a failed later
            // page does not swap the list for an error page.
            assertEquals(SuccessCallback::class.java, views(search, LoadLayout::class.java).single().currentCallback)
            assertEquals(20, list.data.size)
        } finally {
            synchronized(api) { api.data.add("homework", all) }
        }
        val n = api.requests.size
        // Runs after the data is restored. Page 2 is requested again, and 22 rows means this
        // search's second page held 2 matches.
        list.loadMoreModule.loadMoreToLoading() // the failed footer's tap
        waitUntil { list.data.size == 22 }
        assertEquals("2", since(n, "homeworkList.do").single().p("pageIndex"))
    }

    // H3: pages from downloaded trajectories, prev/next, check answer over the socket, then the report
    @Test
    fun h3_homeworkDetail() {
        val detail = openDetail("一元一次方程 课时练2")
        val check = detail.findViewById<View>(R.id.tv_check)
        assertEquals(View.VISIBLE, check.visibility)
        val file = File(FilePathUtils.getTrajectoryPath(app), "Homework_T2/student_answer_page_1.1.1.3.txt")
        assertEquals("{1960,1530,2}_{1975,1555,1}_{1990,1575,3}", file.readText().trim())
        assertEquals(1, views(detail.findViewById(R.id.dotScrollView), DotPageView::class.java).size)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_tips).visibility)

        val foot = detail.findViewById<ViewGroup>(R.id.foot_view)
        foot.findViewById<View>(R.id.tv_pre).performClick()
        idle()
        // The first homework has none before it, so tv_pre only shows the tip_dot_pre_over toast.
        assertEquals(app.getString(R.string.tip_dot_pre_over), ShadowToast.getTextOfLatestToast())

        try {
            // strokes an earlier session left unsent upload first, and the check waits for them
            waitUntil { idleFor(100); !ENV.FLOAT_UPLOADING }
            check.performClick()
            val confirm = ShadowDialog.getLatestDialog()
            assertTrue(texts(confirm.window!!.decorView).contains(app.getString(R.string.see_see)))
            api.checkAnswer("P2") // the school corrects the homework when the check arrives
            confirm.findViewById<View>(R.id.btn_right).performClick()
            // The message under key 201 must carry this homework's printId P2 and submitCourseId
            // K2.
            val sent = waitFor { socket.getReceived(201).firstOrNull() }
            assertEquals(listOf("P2", "K2"), listOf(sent.get("printId").asString, sent.get("submitCourseId").asString))
            // The report counts as shown once tv_tips becomes visible. The 20 s limit with
            // idleFor(20) gives the socket reply and the downloads virtual time to advance.
            waitUntil(20_000) { idleFor(20); detail.findViewById<View>(R.id.tv_tips).visibility == View.VISIBLE }
            assertEquals(View.GONE, check.visibility)
            // Report values: "--" for expression, 50% right rate, 18min total time, and a grid of
            // 2 items.
            assertEquals(listOf("--", "50%", "18min"), listOf(R.id.tv_expresion, R.id.tv_right_rate, R.id.tv_total_time)
                .map { detail.findViewById<TextView>(it).text.toString() })
            val grid = detail.findViewById<RecyclerView>(R.id.recycler_view)
            assertEquals(2, grid.adapter!!.itemCount)
        } finally {
            // T2's checked flag is reset in finally because the api data is shared with the tests
            // that follow.
            synchronized(api) { homework("T2").addProperty("checked", false) }
        }

        // tv_next moves to the next homework, and its pages are ready when the title appears and
        // tv_tips is visible again.
        foot.findViewById<View>(R.id.tv_next).performClick()
        waitUntil(20_000) { idleFor(20); texts(detail).contains("Unit 3 单词听写") && detail.findViewById<View>(R.id.tv_tips).visibility == View.VISIBLE }
    }

    // H3 rules: a page pinched to a larger zoom scrolls down to the bottom of its zoomed content
    @Test
    fun zoomedDetailScrollsToTheBottomOfTheZoomedPage() {
        val detail = openDetail("一元一次方程 课时练2")
        val scroll = detail.findViewById<DotScrollView>(R.id.dotScrollView)
        // The unzoomed child height, read before any gesture, is the base for the expected scroll
        // bottom.
        val plain = scroll.getChildAt(0).height
        val at = scroll.width / 2f
        // Builds and dispatches one MotionEvent with count fingers placed symmetrically about (at,
        // at): finger 0 at at-half and finger 1 at at+half on both axes. For example, half 60 puts
        // the fingers 120 px apart on each axis. Moving half from 66 up to 120 doubles the spread,
        // which must register as a zoom above 1.5.
        fun touch(action: Int, half: Float, count: Int = 2) = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, count,
            Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(count) { i -> MotionEvent.PointerCoords().apply { x = at + (i * 2 - 1) * half; y = at + (i * 2 - 1) * half; pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, 0, 0).also { scroll.dispatchTouchEvent(it) }
        touch(MotionEvent.ACTION_DOWN, 60f, 1)
        // The pointer index 1 is shifted into the action to add the second finger, and the
        // matching POINTER_UP lifts it before the final UP.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60f)
        for (half in 66..120 step 6) touch(MotionEvent.ACTION_MOVE, half.toFloat())
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120f)
        touch(MotionEvent.ACTION_UP, 120f, 1)
        idle()
        assertTrue(scroll.getCurrentZoom() > 1.5f)
        // Asks for three times the plain height, more than exists. The view must stop where the
        // viewport's bottom meets the zoomed height; for example, plain 1000 and zoom 1.8 give
        // scrollY + height = 1800.
        scroll.scrollTo(plain * 3)
        idle()
        assertEquals((plain * scroll.getCurrentZoom()).toInt(), scroll.scrollY + scroll.height)
    }

    // H4: the wall tab groups answers per question; tapping a user opens the combined images
    @Test
    fun h4_homeworkWall() {
        val detail = openDetail("一元一次方程 课时练1")
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ll_tab).visibility)
        // The 作业墙 tab is chosen by its label through tap, which climbs to the parent that has a
        // click listener.
        tap(detail.findViewById(R.id.magic_indicator), "作业墙")
        val wall = detail.findViewById<View>(R.id.ll_content_wall)
        assertEquals(View.VISIBLE, wall.visibility)
        // The wall has loaded once a header starting with "4（优秀答案3个" appears.
        waitUntil { texts(wall).any { it.startsWith("4（优秀答案3个") } }
        assertTrue(texts(wall).containsAll(listOf("课外任务", "课堂练习", "陈一一", "周末", "林小禾")))

        tap(wall, "周末")
        val started = nextStarted()
        assertEquals(ImageCombineActivity::class.java.name, started.component!!.className)
        val images = started.getSerializableExtra("wrapperBean") as ImageCombineWrapperBean
        // Index 1 is the tapped user's position, and entry 1 of the titles and images lists
        // belongs to 周末.
        assertEquals(1, images.index)
        assertEquals("4（优秀答案：周末）", images.titleList[1])
        assertEquals(api.baseUrl + "files/img/wall_Q14_u1004.png", images.imagesList[1].last())
        val shown = show<Activity>(started)
        assertTrue(texts(shown).contains("4（优秀答案：周末）"))
    }

    // H5: tapping a question opens the analysis sheet; prev/next; video by route; detail opens H6
    @Test
    fun h5_questionSheet() {
        val detail = openDetail("一元一次方程 课时练1")
        // The sheet is opened by clicking the DotPageSeqView whose seq has questionId Q11,
        // searched among all views of the scroll view.
        views(detail.findViewById(R.id.dotScrollView), DotPageSeqView::class.java).first { it.seq.questionId == "Q11" }.performClick()
        idle()
        val sheet = (detail as HomeworkDetailActivity).supportFragmentManager.findFragmentByTag("bottomDialog") as BottomSeqDialog
        val v = sheet.requireView()
        assertTrue(texts(v).contains("题号：1"))
        assertEquals("我的答案：B           正确答案：B", v.findViewById<TextView>(R.id.tv_answer_objective).text.toString())
        // the answers are set in the icon font from the assets
        assertNotNull(QuestionUtils.getIconFontTypeface(app))
        assertEquals(QuestionUtils.getIconFontTypeface(app), v.findViewById<TextView>(R.id.tv_answer_objective).typeface)
        // The first question shows no video button. After tv_next the second one does, and tapping
        // it starts the player with the video URL.
        assertEquals(View.GONE, v.findViewById<View>(R.id.iv_wei_play).visibility)

        v.findViewById<View>(R.id.tv_next).performClick()
        idle()
        assertTrue(texts(v).contains("题号：2"))
        v.findViewById<View>(R.id.iv_wei_play).performClick()
        val video = nextStarted()
        assertEquals("cn.com.dratavo.b_module_mine.ui.wei.VideoPlayActivity", video.component!!.className)
        assertEquals(api.baseUrl + "files/video/ML1.mp4", video.getStringExtra("url"))

        v.findViewById<View>(R.id.tv_detail).performClick()
        val single = nextStarted()
        assertEquals(HomeworkSingleDetailActivity::class.java.name, single.component!!.className)
        assertEquals("T1", single.getStringExtra("homeworkId"))
        // The single-question intent carries T1's whole question list and position 1, the index of
        // Q12, the question shown after tv_next.
        assertEquals(listOf("Q11", "Q12", "Q13", "Q14", "Q15"), single.getStringArrayListExtra("questionList"))
        assertEquals(1, single.getIntExtra("position", -1))
    }

    // H6: the route opens the single-question page; prev/next load the H5 page with the common params and ids
    @Test
    fun h6_singleQuestionDetail() {
        loggedIn()
        // Opened through the ARouter path with the same three extras the sheet sends. Position 1
        // is the last of the two questions.
        ARouter.getInstance().build("/homework/HomeworkSingleDetailActivity")
            .withString("homeworkId", "T1")
            .withStringArrayList("questionList", arrayListOf("Q11", "Q12"))
            .withInt("position", 1)
            .navigation(app)
        val page = show<Activity>(nextStarted())
        val web = page.findViewById<WebView>(R.id.webView)
        val loaded = ArrayList<String>() // the pages the web view starts loading (its own client is a plain WebViewClient)
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) { loaded.add(url) }
        }
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        page.findViewById<View>(R.id.tv_next).performClick()
        idle()
        // At the last question, tv_next only toasts and starts no page load.
        assertEquals("已经是最后一题啦", ShadowToast.getTextOfLatestToast())
        assertTrue(loaded.isEmpty())

        page.findViewById<View>(R.id.tv_pre).performClick()
        idle()
        // tv_pre loads Q11 on the h5 singleDetails page with homeworkId T1 and an empty
        // smallTopicId.
        assertEquals(h5("/singleDetails", "homeworkId=T1&questionId=Q11&smallTopicId="), loaded.first())
    }

    // ---------------------------------------------------------------- steps

    /** Logs in, opens Main on the homework tab and waits for the first page of the list. */
    private fun openList(): Pair<MainActivity, RecyclerView> {
        loggedIn()
        val main = openMain()
        // The takeIf turns an adapter with no data into null, so the wait does not end before the
        // first page has arrived.
        val rv = waitFor { listFragment(main).view?.findViewById<RecyclerView>(R.id.rv_homework)?.takeIf { (it.adapter as HomeworkListAdapter).data.isNotEmpty() } }
        return main to rv
    }

    /** Opens the homework of that name from the list and waits until its pages are drawn. */
    private fun openDetail(name: String): Activity {
        val (_, rv) = openList()
        // The name must be among the rows of the first page.
        val at = (rv.adapter as HomeworkListAdapter).data.indexOfFirst { it.name == name }
        // Called before the row is tapped, ahead of the detail activity that downloads its pages.
        downloadServiceBound()
        row(rv, at).performClick()
        val detail = show<Activity>(nextStarted())
        // FileDownloader hands its results to the main thread every 10 ms, so the clock moves on
        waitUntil(20_000) { idleFor(20); detail.findViewById<View>(R.id.foot_view).visibility == View.VISIBLE }
        return detail
    }

    /** The search screen, opened from the homework list. */
    private fun openSearch(): View {
        val (main, _) = openList()
        listFragment(main).requireView().findViewById<View>(R.id.cl_search).performClick()
        idle()
        return navFragment(main).requireView()
    }

    /**
     * The nav host's primaryNavigationFragment is the current destination: the main fragment on
     * the list, the search fragment after navigating.
     */
    private fun navFragment(main: MainActivity) =
        main.supportFragmentManager.findFragmentById(R.id.nav_fragment_main)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * The list is a child fragment of the current destination, so first() fails while another
     * destination, such as the search, is shown.
     */
    private fun listFragment(main: MainActivity) =
        navFragment(main).childFragmentManager.fragments.filterIsInstance<HomeworkListFragment>().first()

    /** Taps the view showing [text] (or the nearest parent that takes the tap). */
    private fun tap(root: View, text: String) {
        // Only shown TextViews with exactly that text count. The loop then climbs parents until
        // one has a click listener, and the !! fails when none does.
        var v: View? = views(root, TextView::class.java).first { it.isShown && it.text.toString() == text }
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    /**
     * Collects root and every descendant of type cls into out, depth-first. A new list is made
     * only on the outer call, and the recursion fills that same list.
     */
    private fun <T : View> views(root: View, cls: Class<T>, out: MutableList<T> = ArrayList()): List<T> {
        if (cls.isInstance(root)) out.add(cls.cast(root)!!)
        if (root is ViewGroup) for (i in 0 until root.childCount) views(root.getChildAt(i), cls, out)
        return out
    }

    /**
     * Reads SwipeRefreshLayout's private mListener field by reflection, so this step depends on
     * that field name in the library.
     */
    private fun refreshListener(swipe: SwipeRefreshLayout): SwipeRefreshLayout.OnRefreshListener =
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener

    /** API requests to [path] since the [from]-th. */
    private fun since(from: Int, path: String) = api.requests.drop(from).filter { it.get("path").asString.endsWith(path) }

    /**
     * First value of a request parameter, or an empty string when it is absent; params maps each
     * name to an array.
     */
    private fun JsonObject.p(name: String) = getAsJsonObject("params").getAsJsonArray(name)?.get(0)?.asString ?: ""

    /**
     * Finds a homework in the server data by testId, and first throws when none matches. The
     * caller holds the api lock when changing the result.
     */
    private fun homework(testId: String) =
        api.data.getAsJsonArray("homework").map { it.asJsonObject }.first { it.get("testId").asString == testId }
}
