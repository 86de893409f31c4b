package cn.com.melvonex.b_module_class

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.com.dratavo.a_common.data.model.bean.ClassRecordBean
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import cn.com.dratavo.smarthomeworkforstudent.R as AppR
import cn.com.melvonex.b_module_class.ui.ClassLiveDetailActivity
import cn.com.melvonex.b_module_class.ui.ClassRecordListFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Test

/** C1 (class record list). */
class ClassTest : AppTest() {

    private fun paths() = api.getRequests().map { it.get("path").asString }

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

    private fun rows(fg: ClassRecordListFragment) =
        (fg.requireView().findViewById<RecyclerView>(R.id.recycleView).adapter as BaseQuickAdapter<*, *>).data

    private fun classTab(): ClassRecordListFragment {
        loggedIn()
        val main = openMain()
        main.findViewById<View>(AppR.id.root_class).performClick()
        idle()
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

        val before = paths().count { it == "app/homework/student/class/classrecord/page.do" }
        fg.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).let { it.isRefreshing = true }
        val m = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (m.get(v.findViewById(R.id.swipeRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { paths().count { it == "app/homework/student/class/classrecord/page.do" } > before
            && !v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }
        assertEquals(3, rows(fg).size)

        head.findViewById<View>(R.id.ll_class_open).performClick()
        val intent = nextStarted()
        assertEquals(ClassLiveDetailActivity::class.java.name, intent.component!!.className)
    }
}
