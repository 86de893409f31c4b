package zz_classwrong_tmp

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import cn.com.dratavo.a_common.data.clazz.DotMatrixPlayerItemBean
import cn.com.dratavo.a_common.data.model.bean.ClassRecordBean
import cn.com.dratavo.b_module_statistics.ui.StatisticsFragment
import cn.com.dratavo.b_module_wrongquestion.ui.*
import cn.com.melvonex.b_module_class.clazz.ui.*
import cn.com.melvonex.b_module_class.clazz.ui.dot.DotPlayActivity
import cn.com.melvonex.b_module_class.ui.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class HostActivity : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
class ClassWrongSmokeTmpTest {

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView && v.text.isNotEmpty() && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun <T : AppCompatActivity> run(cls: Class<T>, extras: Bundle = Bundle()) {
        val c = Robolectric.buildActivity(cls, Intent(ApplicationProvider.getApplicationContext(), cls).putExtras(extras))
        try {
            c.setup()
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            println("OK ${cls.simpleName}: ${texts(c.get().window.decorView)}")
            c.pause().stop().destroy()
        } catch (e: Throwable) {
            println("FAIL ${cls.simpleName}: $e")
            e.printStackTrace(System.out)
        }
    }

    private fun frag(f: Fragment, args: Bundle? = null) {
        try {
            val c = Robolectric.buildActivity(HostActivity::class.java).setup()
            f.arguments = args
            c.get().supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            println("OK ${f.javaClass.simpleName}: ${texts(c.get().window.decorView)}")
        } catch (e: Throwable) {
            println("FAIL ${f.javaClass.simpleName}: $e")
            e.printStackTrace(System.out)
        }
    }

    @Test fun smoke() {
        val rec = ClassRecordBean(courseRecordId = "c1", classId = "1", teacherName = "王", lessonName = "数学", createDate = "2024-01-02").apply {
            startTime = "1700000000000"; endTime = "1700002700000"; rtmpAddress = "rtmp://x/live"; socketGroupId = "g1"
        }
        val b = Bundle().apply { putSerializable("classRecord", rec) }
        run(ClassRecordDetailActivity::class.java, b)
        run(ClassLiveDetailActivity::class.java, b)
        run(DotPlayActivity::class.java, Bundle().apply { putSerializable("list", arrayListOf(DotMatrixPlayerItemBean())) })
        run(ClazzBankCardResourceActivity::class.java, Bundle().apply { putString("testId", "t") })
        run(ClazzBankH5ResourceActivity::class.java, Bundle().apply { putString("testId", "t") })
        run(ClazzHomeworkResourceActivity::class.java, Bundle().apply { putString("testId", "t") })
        run(ScreenShotResourceActivity::class.java, Bundle().apply { putString("testId", "t") })
        run(ScreenVoteResourceActivity::class.java, Bundle().apply { putString("testId", "t") })
        run(WrongListActivity::class.java, Bundle().apply { putString("lessonId", "l"); putStringArrayList("ids", arrayListOf()) })
        run(KnowledgePointsActivity::class.java, Bundle().apply { putString("lessonId", "l"); putStringArrayList("ids", arrayListOf()) })
        run(WrongDetailActivity::class.java, Bundle().apply { putString("homeworkId", "h"); putString("questionID", "q"); putString("lessonId", "l"); putStringArrayList("topicsId", arrayListOf()) })
        run(WrongExportRecordActivity::class.java)
        frag(ClassRecordListFragment())
        frag(StatisticsFragment())
        frag(WrongQuestionFragment())
        frag(WrongExportDialogFragment(), Bundle().apply { putStringArrayList("topicsId", arrayListOf()); putString("lessonId", "l"); putInt("masterStatus", 0); putSerializable("topicListData", arrayListOf<Any>()); putInt("topicsNum", 30) })
    }
}
