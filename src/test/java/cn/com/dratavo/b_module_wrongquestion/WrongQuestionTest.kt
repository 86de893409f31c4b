package cn.com.dratavo.b_module_wrongquestion

import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.a_common.app.config.FilePathUtils
import cn.com.dratavo.b_module_wrongquestion.adapter.KonwledgePointsAdapter
import cn.com.dratavo.b_module_wrongquestion.ui.KnowledgePointsActivity
import cn.com.dratavo.b_module_wrongquestion.ui.WrongDetailActivity
import cn.com.dratavo.b_module_wrongquestion.ui.WrongExportRecordActivity
import cn.com.dratavo.b_module_wrongquestion.ui.WrongListActivity
import cn.com.dratavo.b_module_wrongquestion.ui.WrongListFragment
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import cn.com.dratavo.smarthomeworkforstudent.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** W3: the wrong-question list (tabs, knowledge-point filter, row → detail) and its export records. */
class WrongQuestionTest : AppTest() {

    // W3: two tabs with counts, the knowledge-point filter (selection count on 确定, list re-queried
    // with the chosen topic), a row opens the detail.
    @Test
    fun w3_listTabsKnowledgeFilterAndRow() {
        loggedIn()
        val list = open<WrongListActivity>(Intent(app, WrongListActivity::class.java).putExtra("lessonId", "L1").putStringArrayListExtra("ids", arrayListOf()))
        // L1's wrong questions are T1/Q12, Q13, Q15 (Q15 mastered; W4 may have marked Q13 since)
        val t1 = synchronized(api) { api.data.getAsJsonArray("wrongQuestions").map { it.asJsonObject }.filter { it.get("homeworkId").asString == "T1" } }
        val mastered = t1.count { it.get("mastered").asBoolean }
        waitUntil { texts(list).containsAll(listOf("未掌握(${t1.size - mastered})", "掌握($mastered)")) }

        list.findViewById<View>(R.id.tv_knowledge).performClick()
        val pick = open<KnowledgePointsActivity>(nextStarted())
        val points = pick.findViewById<RecyclerView>(R.id.rv_note)
        val tp1 = waitFor { (points.adapter as? KonwledgePointsAdapter)?.data?.indexOfFirst { it.name == "一元一次方程的解法" }?.takeIf { it >= 0 } }
        row(points, tp1).performClick()
        idle()
        assertTrue(texts(pick).toString(), texts(pick).contains("确定(1)"))
        pick.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        assertTrue(pick.isFinishing)
        waitUntil { texts(list).containsAll(listOf("选择知识点(1)", "未掌握(1)", "掌握(1)")) }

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
        val list = open<WrongListActivity>(Intent(app, WrongListActivity::class.java).putExtra("lessonId", "L1").putStringArrayListExtra("ids", arrayListOf()))
        waitUntil { texts(list).any { it.matches(Regex("未掌握\\([1-9]\\)")) } }
        list.findViewById<View>(R.id.tv_export).performClick()
        idle()
        (list.supportFragmentManager.findFragmentByTag("exportDialogFragment") as DialogFragment).requireView().findViewById<View>(R.id.tv_export).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "导出中..." }
        val records = open<WrongExportRecordActivity>(nextStarted())
        val rv = records.findViewById<RecyclerView>(R.id.rv_record)
        waitUntil { texts(records).contains("导出中") }
        row(rv, 0).performClick()
        assertEquals("正在导出中哦，请稍后", ShadowToast.getTextOfLatestToast())
        waitUntil { idleFor(500); texts(records).contains("导出成功") }

        val name = synchronized(api) { api.data.getAsJsonArray("exportRecords")[0].asJsonObject.get("name").asString }
        row(rv, 0).findViewById<View>(R.id.tv_openFile).performClick()
        val pdf = File(FilePathUtils.getWrongPath(app, true), "$name.pdf")
        waitUntil { pdf.length() > 10 }
        val view = nextStarted()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
    }

    /** The row at [pos], laid out first if the list has not been. */
    private fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        idle()
        rv.findViewHolderForAdapterPosition(pos)?.let { return it.itemView }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }
}
