package zz_stubs_tmp

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.test.core.app.ApplicationProvider
import com.eachann.launch.starter.TaskDispatcher
import com.eachann.launch.starter.DelayInitDispatcher
import com.eachann.launch.starter.task.MainTask
import com.eachann.launch.starter.task.Task
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadSir
import com.tencent.mmkv.MMKV
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.network.BaseResponse
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class TipCallback : Callback() {
    override fun onCreateView(): Int = 0
    override fun onBuildView(context: android.content.Context?): View = TextView(context).apply { text = "TIP" }
}

class R2<T>(val ok: Boolean, val data: T?) : BaseResponse<T>() {
    override fun isSucces() = ok
    override fun getResponseData(): T = data as T
    override fun getResponseCode() = if (ok) 0 else 2
    override fun getResponseMsg() = if (ok) "" else "bad"
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StubsSmokeTmpTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test fun loadSir() {
        val parent = LinearLayout(app)
        val content = TextView(app).apply { text = "CONTENT" }
        parent.addView(content)
        val service = LoadSir.Builder().addCallback(TipCallback()).build().register(content)
        assertTrue(parent.getChildAt(0) is FrameLayout)
        service.showCallback(TipCallback::class.java)
        val layout = parent.getChildAt(0) as FrameLayout
        assertEquals(2, layout.childCount)
        assertEquals(View.INVISIBLE, content.visibility)
        service.showSuccess()
        assertEquals(1, layout.childCount)
        assertEquals(View.VISIBLE, content.visibility)
        service.setCallBack(TipCallback::class.java) { _, v -> (v as TextView).text = "T2" }
        service.showCallback(TipCallback::class.java)
        assertEquals("T2", (layout.getChildAt(1) as TextView).text.toString())
    }

    @Test fun mmkv() {
        MMKV.initialize(app.filesDir.absolutePath + "/mmkv")
        val kv = MMKV.mmkvWithID("X")
        kv.encode("s", "v"); kv.encode("b", true); kv.encode("l", 5L)
        MMKV.initialize(app.filesDir.absolutePath + "/mmkv")
        val kv2 = MMKV.mmkvWithID("X")
        assertEquals("v", kv2.decodeString("s")); assertEquals(true, kv2.decodeBool("b", false)); assertEquals(5L, kv2.decodeLong("l", 0))
        assertEquals("d", kv2.decodeString("none", "d"))
    }

    @Test fun tasks() {
        TaskDispatcher.init(app)
        val seen = mutableListOf<String>()
        val d = TaskDispatcher.createInstance()
        d.addTask(object : MainTask() { override fun run() { seen.add("main:" + (Looper.myLooper() == Looper.getMainLooper())) } })
        d.addTask(object : Task() { override fun needWait() = true; override fun run() { Thread.sleep(100); synchronized(seen) { seen.add("bg:" + (Looper.myLooper() == Looper.getMainLooper())) } } })
        d.start(); d.await()
        assertTrue(seen.toString(), seen.contains("main:true") && seen.contains("bg:false"))
        val delay = DelayInitDispatcher()
        delay.addTask(object : Task() { override fun run() { seen.add("delay") } })
        delay.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(seen.contains("delay"))
    }

    @Test fun request() {
        val vm = object : BaseViewModel() {}
        var got: String? = null
        var err: AppException? = null
        vm.request({ R2(true, "data") }, { got = it })
        vm.request({ R2<String>(false, null) }, { }, { err = it })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("data", got); assertEquals(2, err?.errCode); assertEquals("bad", err?.errorMsg)
    }

    @Test fun indicatorAndTags() {
        val mi = MagicIndicator(app)
        val nav = CommonNavigator(app)
        val titles = listOf("A", "B")
        nav.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = titles.size
            override fun getTitleView(context: android.content.Context, index: Int): IPagerTitleView =
                ColorTransitionPagerTitleView(context).apply { text = titles[index]; normalColor = 0xff000000.toInt(); selectedColor = 0xffff0000.toInt() }
            override fun getIndicator(context: android.content.Context): IPagerIndicator = LinePagerIndicator(context).apply { mode = LinePagerIndicator.MODE_EXACTLY; setColors(1) }
        }
        mi.navigator = nav
        mi.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY))
        mi.layout(0, 0, 500, 50)
        mi.onPageSelected(1)
        val b = nav.getPagerTitleView(1) as TextView
        assertEquals(0xffff0000.toInt(), b.currentTextColor)
        assertEquals(0xff000000.toInt(), (nav.getPagerTitleView(0) as TextView).currentTextColor)

        val flow = TagFlowLayout(app)
        val items = mutableListOf("x", "y", "z")
        flow.adapter = object : TagAdapter<String>(items) {
            override fun getView(parent: FlowLayout, position: Int, t: String): View = TextView(app).apply { text = t }
        }
        assertEquals(3, flow.childCount)
        flow.getChildAt(2).performClick(); flow.getChildAt(0).performClick()
        assertEquals(setOf(0, 2), flow.selectedList)
        items.add("w"); flow.adapter.notifyDataChanged()
        assertEquals(4, flow.childCount)
        flow.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    }
}
