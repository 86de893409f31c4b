/*
 * Posts true on the LiveBus event "class_live_status_click" and finishes at once without setting
 * any content, so it only forwards the launch as an event.
 */
package cn.com.dratavo.a_common.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.com.dratavo.a_common.app.event.LiveBus

/**
 * 标题栏"直播中"入口：通知首页回到课堂页(显示进行中的直播 ENV.classRecord)，本页随即关闭
 */
class LiveWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LiveBus.get().postEvent("class_live_status_click", true)
        finish()
    }
}
