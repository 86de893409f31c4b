package cn.com.dratavo.b_module_login

import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.b_module_login.ui.fragment.LoginFragmentActivity
import cn.com.dratavo.b_module_login.ui.fragment.SearchSchoolActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** S3: the school picker opened from the login page. */
class SearchSchoolTest : AppTest() {

    // S3: typing searches (searchSchool), the match is coloured, test schools are left out, and the
    // picked school goes back to the login page (LiveBus login_refresh_school), which closes the picker.
    @Test
    fun s3_typingSearchesAndPickingReturnsTheSchool() {
        val login = open<LoginFragmentActivity>(Intent(app, LoginFragmentActivity::class.java))
        login.findViewById<View>(R.id.tv_school_name).performClick()
        val intent = nextStarted()
        assertEquals(SearchSchoolActivity::class.java.name, intent.component!!.className)
        val search = open<SearchSchoolActivity>(intent)

        search.findViewById<EditText>(R.id.et_search).setText("青禾")
        val list = search.findViewById<RecyclerView>(R.id.rv_homework)
        waitUntil { list.childCount > 0 }
        val req = api.getRequests().last { it.get("path").asString == "server/school/register/search/list/json.do" }
        assertTrue(req.toString(), req.get("params").toString().contains("青禾"))
        assertEquals(1, list.childCount) // "青禾实验中学(测试)" is dropped
        val name = list.getChildAt(0).findViewById<TextView>(R.id.tv_school_name).text as Spanned
        assertEquals("青禾实验中学", name.toString())
        val span = name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()
        assertEquals(0 to 2, name.getSpanStart(span) to name.getSpanEnd(span))
        assertEquals(ContextCompat.getColor(app, R.color.color_38C3A1), span.foregroundColor)

        list.getChildAt(0).performClick()
        idle()
        assertTrue(search.isFinishing)
        assertEquals("青禾实验中学", login.findViewById<TextView>(R.id.tv_school_name).text.toString())
    }
}
