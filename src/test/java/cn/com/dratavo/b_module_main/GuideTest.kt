/*
 * Opens the first-login guide through its route and walks its four ViewPager2 pages by tapping
 * them. Opening the guide turns the first-guide flag off. Either the launch button on the last
 * page or skip on the first opens Main.
 */
package cn.com.dratavo.b_module_main

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.b_module_main.ui.activity.GuideActivity
import cn.com.dratavo.b_module_main.ui.activity.MainActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** S7: the first-login guide, opened by its route. */
class GuideTest : AppTest() {

    /**
     * navigation() only records the started intent; open() then builds the activity from it.
     */
    private fun guide(): GuideActivity {
        ARouter.getInstance().build("/main/GuideActivity").navigation(app)
        return open(nextStarted())
    }

    /**
     * Polls until the fragment tagged f plus the index has its view inflated with container_guide,
     * so a page not yet created is waited for, not missed.
     */
    private fun page(g: GuideActivity, i: Int): View =
        waitFor { g.supportFragmentManager.findFragmentByTag("f$i")?.view?.takeIf { it.findViewById<View>(R.id.container_guide) != null } }

    // S7: 4 pages; a tap on a page goes to the next; start on the last page opens Main.
    @Test
    fun s7_tapsAdvanceFourPagesAndStartOpensMain() {
        val g = guide()
        assertFalse(CacheUtil.isFirstGuide())
        val pager = g.findViewById<ViewPager2>(R.id.viewpager_guide)
        assertEquals(4, pager.adapter!!.itemCount)
        // Pages 0 to 2 carry these texts; page 3 holds the launch button instead.
        val texts = listOf(R.string.write_homework, R.string.submit_homework, R.string.check_answer)
        for (i in 0..2) {
            val p = page(g, i)
            assertEquals(g.getString(texts[i]), p.findViewById<TextView>(R.id.tv_des).text.toString())
            p.findViewById<View>(R.id.rl_root).performClick()
            // Gives the page switch 500 ms to finish before currentItem is read.
            idleFor(500)
            assertEquals(i + 1, pager.currentItem)
        }
        page(g, 3).findViewById<View>(R.id.btn_launch).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    // Skip on the first page opens Main too.
    @Test
    fun skipOpensMain() {
        val g = guide()
        page(g, 0).findViewById<View>(R.id.tv_skip_guide).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }
}
