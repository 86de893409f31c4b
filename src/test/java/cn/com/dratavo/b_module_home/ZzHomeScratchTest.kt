package cn.com.dratavo.b_module_home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.b_module_main.ui.activity.MainActivity
import cn.com.dratavo.smarthomeworkforstudent.AppTest
import org.junit.Test

class ZzHomeScratchTest : AppTest() {
    @Test fun scratch() {
        loggedIn()
        val main = open(MainActivity::class.java)
        val rv = waitFor { main.findViewById<RecyclerView>(R.id.rv_homework)?.takeIf { it.adapter?.itemCount ?: 0 > 1 } }
        println("SCRATCH items=" + rv.adapter!!.itemCount)
        println("SCRATCH texts=" + texts(main))
        println("SCRATCH reqs=" + api.requests.map { it.get("path") })
        rv.getChildAt(0).performClick()
        val i = nextStarted()
        println("SCRATCH started=" + i.component)
        val d = open<android.app.Activity>(i)
        waitFor(20000) { if (texts(d).any { it.contains("正确率") || it.contains("检查") }) true else null }
        println("SCRATCH detail=" + texts(d))
    }
}
