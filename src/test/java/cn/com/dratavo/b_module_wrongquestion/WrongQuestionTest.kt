package cn.com.dratavo.b_module_wrongquestion

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.com.dratavo.a_common.app.config.FilePathUtils
import cn.com.dratavo.a_common.app.widget.popup.SubjectListPopupWindow
import cn.com.dratavo.a_common.app.widget.webview.MyWebView
import cn.com.dratavo.b_module_main.ui.activity.MainActivity
import cn.com.dratavo.b_module_statistics.ui.StatisticsFragment
import cn.com.dratavo.b_module_wrongquestion.adapter.KonwledgePointsAdapter
import cn.com.dratavo.b_module_wrongquestion.ui.KnowledgePointsActivity
import cn.com.dratavo.b_module_wrongquestion.ui.WrongDetailActivity
import cn.com.dratavo.b_module_wrongquestion.ui.WrongExportRecordActivity
import cn.com.dratavo.b_module_wrongquestion.ui.WrongListActivity
import cn.com.dratavo.b_module_wrongquestion.ui.WrongListFragment
import cn.com.dratavo.b_module_wrongquestion.ui.WrongQuestionFragment
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import cn.com.dratavo.smarthomeworkforstudent.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** W1 statistics tab, W2 wrong-question tab, W3 the wrong-question list (tabs, knowledge-point filter, row → detail) and its export records, W4 the wrong detail. */
class WrongQuestionTest : AppTest() {

    // W3: two tabs with counts, the knowledge-point filter (selection count on 确定, list re-queried
    // with the chosen topic), a row opens the detail.
    @Test
    fun w3_listTabsKnowledgeFilterAndRow() {
        loggedIn()
        val list = show<WrongListActivity>(Intent(app, WrongListActivity::class.java).putExtra("lessonId", "L1").putStringArrayListExtra("ids", arrayListOf()))
        // L1's wrong questions are T1/Q12, Q13, Q15 (Q15 mastered; W4 may have marked Q13 since)
        val t1 = synchronized(api) { api.data.getAsJsonArray("wrongQuestions").map { it.asJsonObject }.filter { it.get("homeworkId").asString == "T1" } }
        // Counted from the server data rather than fixed, because W4 may already have marked Q13
        // as mastered.
        val mastered = t1.count { it.get("mastered").asBoolean }
        waitUntil { texts(list).containsAll(listOf("未掌握(${t1.size - mastered})", "掌握($mastered)")) }

        list.findViewById<View>(R.id.tv_knowledge).performClick()
        val pick = show<KnowledgePointsActivity>(nextStarted())
        val points = pick.findViewById<RecyclerView>(R.id.rv_note)
        // indexOfFirst gives -1 until the list holds the point; mapping that to null keeps waitFor
        // polling.
        val tp1 = waitFor { (points.adapter as? KonwledgePointsAdapter)?.data?.indexOfFirst { it.name == "一元一次方程的解法" }?.takeIf { it >= 0 } }
        row(points, tp1).performClick()
        idle()
        assertTrue(texts(pick).toString(), texts(pick).contains("确定(1)"))
        // a search that hides the picked point keeps it picked
        pick.findViewById<EditText>(R.id.et_search).apply { setText("等式"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        // The search has to finish before confirming, so the confirm shows the pick survived the
        // hidden row.
        idle()
        pick.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        assertTrue(pick.isFinishing)
        // With the one topic chosen, the list is re-queried and each tab holds one question.
        waitUntil { texts(list).containsAll(listOf("选择知识点(1)", "未掌握(1)", "掌握(1)")) }

        // Both tabs are WrongListFragment, so the unmastered one is picked by its masterStatus
        // argument of 0.
        val rv = list.supportFragmentManager.fragments.filterIsInstance<WrongListFragment>()
            .first { it.requireArguments().getInt("masterStatus") == 0 }.requireView().findViewById<RecyclerView>(R.id.rv_note)
        row(rv, 1).performClick() // position 0 is the list header
        val next = nextStarted()
        assertEquals(WrongDetailActivity::class.java.name, next.component!!.className)
        assertEquals("T1", next.getStringExtra("homeworkId"))
        assertEquals("Q12", next.getStringExtra("questionID"))
    }

    // W3 rule: an export answers 导出中... and opens the records; a record shows 导出中 first (a tap
    // toasts) until the 3 s re-query shows 导出成功; 打开 downloads the PDF into wrongPdf and opens it.
    @Test
    fun w3_exportRecordStatesAndPdf() {
        loggedIn()
        val list = show<WrongListActivity>(Intent(app, WrongListActivity::class.java).putExtra("lessonId", "L1").putStringArrayListExtra("ids", arrayListOf()))
        // A non-zero unmastered count means the list has loaded and there is something to export.
        waitUntil { texts(list).any { it.matches(Regex("未掌握\\([1-9]\\)")) } }
        list.findViewById<View>(R.id.tv_export).performClick()
        idle()
        (list.supportFragmentManager.findFragmentByTag("exportDialogFragment") as DialogFragment).requireView().findViewById<View>(R.id.tv_export).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "导出中..." }
        val records = show<WrongExportRecordActivity>(nextStarted())
        val rv = records.findViewById<RecyclerView>(R.id.rv_record)
        waitUntil { texts(records).contains("导出中") }
        row(rv, 0).performClick()
        assertEquals("正在导出中哦，请稍后", ShadowToast.getTextOfLatestToast())
        // Advances the clock 500 ms per poll so the 3 s re-query comes due.
        waitUntil { idleFor(500); texts(records).contains("导出成功") }

        // The record's name is read only after success, since the PDF file is named after it.
        val name = synchronized(api) { api.data.getAsJsonArray("exportRecords")[0].asJsonObject.get("name").asString }
        row(rv, 0).findViewById<View>(R.id.tv_openFile).performClick()
        val pdf = File(FilePathUtils.getWrongPath(app, true), "$name.pdf")
        // More than 10 bytes means the download wrote content, not just an empty file.
        waitUntil { pdf.length() > 10 }
        val view = nextStarted()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
    }

    // W1: the statistics tab loads /statistics with the common params for the subject picked in its
    // popup; pull to refresh reloads the page.
    @Test
    fun w1_statisticsPageForTheChosenSubjectAndRefresh() {
        loggedIn()
        val tab = tab<StatisticsFragment>(openMain(), R.id.root_statistics)
        val web = tab.requireView().findViewById<WebView>(R.id.webView)
        val loaded = pagesLoaded(web)
        pickSubject(tab.requireView(), tab.subjectPopupWindow!!, "英语")
        // English is lesson L2; noteId is sent with an empty value.
        waitUntil { loaded.lastOrNull() == h5("/statistics", "lessonId=L2&noteId=") }
        assertEquals("英语", tab.requireView().findViewById<TextView>(R.id.tv_class_name).text.toString())

        val swipe = tab.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        val reloads = shadowOf(web).reloadInvocations
        // Turned on first so the check below shows the refresh handler turns it off again.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(reloads + 1, shadowOf(web).reloadInvocations)
        assertFalse(swipe.isRefreshing)
    }

    // W2: the wrong-question tab loads /wqStatistics for the picked subject; the page's bridge call
    // viewAppWQList opens the wrong list (W3) for that subject.
    @Test
    fun w2_wrongTabPageAndBridgeOpensTheList() {
        loggedIn()
        val tab = tab<WrongQuestionFragment>(openMain(), R.id.root_wrongquestion)
        val web = tab.requireView().findViewById<WebView>(R.id.webView)
        val loaded = pagesLoaded(web)
        pickSubject(tab.requireView(), tab.subjectPopupWindow!!, "英语")
        waitUntil { loaded.lastOrNull() == h5("/wqStatistics", "lessonId=L2&noteId=") }

        (shadowOf(web).getJavascriptInterface("AndroidJs") as MyWebView).viewAppWQList()
        val next = nextStarted()
        assertEquals(WrongListActivity::class.java.name, next.component!!.className)
        assertEquals("L2", next.getStringExtra("lessonId"))
    }

    // W4: prev stops at the first question, next loads /errorDetails for the next wrong question, and
    // the mastered toggle is saved on the server.
    @Test
    fun w4_detailPrevNextAndMasteredSaved() {
        loggedIn()
        val detail = show<WrongDetailActivity>(Intent(app, WrongDetailActivity::class.java).putExtra("homeworkId", "T1").putExtra("questionID", "Q12")
            .putExtra("lessonId", "L1").putStringArrayListExtra("topicsId", arrayListOf()).putExtra("masterStatus", 0))
        val loaded = pagesLoaded(detail.findViewById(R.id.webView))
        val pre = detail.findViewById<TextView>(R.id.tv_pre)
        waitUntil { pre.currentTextColor == detail.getColor(R.color.color_8038C3A1) } // the neighbours have come: none before Q12
        pre.performClick()
        assertEquals("已经是第一题啦", ShadowToast.getTextOfLatestToast())
        detail.findViewById<View>(R.id.tv_next).performClick()
        // Q13 is the next wrong question after Q12 in homework T1.
        waitUntil { loaded.lastOrNull() == h5("/errorDetails", "questionId=Q13&homeworkId=T1") }

        fun mastered() = synchronized(api) { api.data.getAsJsonArray("wrongQuestions").map { it.asJsonObject }.first { it.get("questionId").asString == "Q13" }.get("mastered").asBoolean }
        val mark = detail.findViewById<TextView>(R.id.tv_masterSituation)
        assertEquals("未掌握", mark.text.toString())
        try {
            mark.performClick()
            assertEquals("已掌握", mark.text.toString())
            // The save is asynchronous, so the server flag is polled rather than read once.
            waitUntil { mastered() }
        } finally {
            // Runs even when an assertion fails, so Q13 is left unmastered on the shared server
            // data and W3's counts and the next W4 run start from the same state.
            synchronized(api) { api.data.getAsJsonArray("wrongQuestions").map { it.asJsonObject }.first { it.get("questionId").asString == "Q13" }.addProperty("mastered", false) }
        }
    }

    /** Opens a main-screen tab as a person does (its bottom tab) and gives its page. */
    private inline fun <reified F : Fragment> tab(main: MainActivity, tabId: Int): F {
        main.findViewById<View>(tabId).performClick()
        idle()
        // The tab fragments live in the child manager of the nav host's current destination, not
        // in the activity's manager.
        return main.supportFragmentManager.findFragmentById(R.id.nav_fragment_main)!!.childFragmentManager.primaryNavigationFragment!!
            .childFragmentManager.fragments.filterIsInstance<F>().first()
    }

    /** Taps the subject name and picks [name] in the subject popup. */
    private fun pickSubject(page: View, popup: SubjectListPopupWindow, name: String) {
        page.findViewById<View>(R.id.tv_class_name).performClick()
        // The popup's subject list fills asynchronously; this waits until the named subject is
        // present.
        val at = waitFor { popup.subjectList.indexOfFirst { it.lessonName == name }.takeIf { it >= 0 } }
        row(popup.contentView.findViewById(R.id.rv_class_name), at).performClick()
        idle()
    }

    /** The pages [web] starts loading from now on; this client takes the place of the view's own. */
    private fun pagesLoaded(web: WebView): List<String> {
        val loaded = ArrayList<String>()
        web.webViewClient = object : WebViewClient() {
            // Script calls made through loadUrl also start here; skipping them keeps lastOrNull()
            // on a real page.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) { if (!url.startsWith("javascript:")) loaded.add(url) }
        }
        // Replays the page-load callbacks through the new client, so the page already shown is
        // recorded before any later loads.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        return loaded
    }
}
