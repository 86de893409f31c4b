/*
 * Turns numeric live-class socket keys with JSON payloads into UI events posted on LiveBus.
 * handlerLiveMsg picks a branch by key, reads the payload if needed, and calls private helpers
 * that post to "class_live_show_dialog" or "class_live_show_toast". Posting null to a channel
 * closes that dialog or toast, and showing one first closes the other. The shared isGrouping flag
 * makes every dialog or toast request show the grouping toast instead.
 */
package cn.com.dratavo.a_common.socket

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.data.model.bean.LiveDialogBean
import cn.com.dratavo.a_common.data.model.bean.LiveLikeBean
import cn.com.dratavo.a_common.data.model.bean.LiveToastBean
import org.json.JSONObject

class SocketLiveHelper {
    /**
     * Set by keys 46004 and 40009, and cleared by 46007, 40008 and 70007.
     */
    var isGrouping = false

    /**
     * 处理上课消息
     */
    fun handlerLiveMsg(key: Int, jsonStr: String) {
        // Keys not listed here fall through with no effect.
        when (key) {
            47102 -> {//收到一份答题
                // If the payload fails to parse, every field falls back to its default (beginNum
                // 0, hasSubjective false), so the dialog body is empty.
                val jsonObject = getJSONObject(jsonStr)
                val moduleKey = jsonObject?.optInt("moduleKey")
                val testName = jsonObject?.optString("testName") ?: ""
                val isDotmatrixTest = jsonObject?.optBoolean("isDotmatrixTest") == true
                val beginNum = jsonObject?.optInt("beginNum") ?: 0
                val endNum = jsonObject?.optInt("endNum") ?: 0
                val crossPage = jsonObject?.optBoolean("crossPage") ?: false
                val hasSubjective = jsonObject?.optBoolean("hasSubjective") == true
                val builder = StringBuffer()
                if (isDotmatrixTest) {//点阵笔答题
                    builder.append("请在老师提前发放的答题纸上作答")
                } else {
                    // Example: beginNum 3, endNum 7, crossPage false gives "客观题：在标准答题卡第3-7题作答"; if
                    // endNum is 3 or less, the "-endNum" part is dropped. With beginNum 0, the
                    // objective line is skipped.
                    if (beginNum > 0) builder.apply {
                        if (crossPage == true) append("客观题：在标准答题卡从第$beginNum" + "题作答，可以在次页继续作答")
                        else {
                            append("客观题：在标准答题卡第$beginNum")
                            if (endNum > beginNum) append("-$endNum")
                            append("题作答")
                        }
                        // The newline is added only when both the objective and the subjective
                        // lines appear.
                        if (hasSubjective) append("\n")
                    }
                    if (hasSubjective) {
                        builder.append("主观题：在标准答题卡主观题区域作答")
                    }

                }
                showLiveDialog("收到一份答题-$testName", builder.toString())
            }

            49010 -> {//老师点赞
                // Each call parses the payload again, and a missing field yields "". So if the
                // payload has neither id, or cannot be parsed, both sides are "" and the like is
                // still posted.
                if (optString(jsonStr, "likeId") == optString(jsonStr, "userId")) {
                    LiveBus.get()
                        .postEvent("class_live_show_like", LiveLikeBean("你获得点赞+1"))
                }

            }
            40008, 70007 -> {//关闭直播
                // The flag is cleared before the close events are posted, so later dialogs and
                // toasts show normally.
                isGrouping = false
                closeLiveDialog()
                closeLiveToast()
                LiveBus.get().postEvent("class_live_closed", true)
            }

            44006 -> {//点名
                showLiveToast("${optString(jsonStr, "userName")}被挑中啦")
            }

            44002 -> {//抢答
                showLiveToast("教室外的学生暂不支持抢答")
            }

            42007, 42008, 42010, 42014 -> {//42007抢答成功广播通知，42008拒绝授权广播，42010超时广播，42014离开广播
                closeLiveDialog()
            }

            43001 -> {//邀请书写演示
                showLiveDialog("老师邀请你进行书写演示", "请在标准答题卡的主观题作答区书写")
            }

            43002 -> {//演示结束
                closeLiveDialog()
            }

            46004 -> {//开始分组
                isGrouping = true
                showGroupToast()
            }

            46007 -> {//结束分组
                isGrouping = false
            }

            40009 -> {//进入上课 返回上课中数据
                val jsonObject = getJSONObject(jsonStr)

                // A missing flag or an unparsable payload resets grouping to false.
                isGrouping = jsonObject?.optBoolean("isGrouping") == true
                if (isGrouping) {//如果在小组分组中
                    showGroupToast()
                }
            }

        }
    }

    private fun showGroupToast() {
        LiveBus.get()
            .postEvent("class_live_show_toast", LiveToastBean("教室外的学生暂不支持分组教学"))
    }

    private fun closeLiveDialog() {
        LiveBus.get().postEvent("class_live_show_dialog", null)
    }

    private fun showLiveDialog(title: String, tips: String) {
        // While grouping, the requested dialog is dropped and only the grouping toast is shown.
        if (isGrouping) {
            showGroupToast()
        } else {
            closeLiveToast()
            LiveBus.get().postEvent("class_live_show_dialog", LiveDialogBean(title, tips))
        }

    }

    private fun closeLiveToast() {

        LiveBus.get()
            .postEvent("class_live_show_toast", null)
    }

    private fun showLiveToast(title: String) {
        if (isGrouping) {
            showGroupToast()
        } else {
            closeLiveDialog()
            LiveBus.get()
                .postEvent(
                    "class_live_show_toast",
                    LiveToastBean(title)
                )
        }

    }

    /**
     * Returns "" when the name is absent or the string is not a valid JSON object.
     */
    private fun optString(jsonStr: String, name: String): String {
        return getJSONObject(jsonStr)?.optString(name) ?: ""
    }

    /**
     * Any exception from parsing is mapped to null, and callers treat null as "use defaults".
     */
    private fun getJSONObject(jsonStr: String): JSONObject? {
        return try {
            JSONObject(jsonStr)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * INSTANCE is built once, on first access, under a lock. The constructor stays public, so each
     * separately created instance keeps its own isGrouping.
     */
    companion object {
        /**
         * 懒式创建，使用[INSTANCE]对象时创建，并实现双重检测锁
         */
        val INSTANCE: SocketLiveHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SocketLiveHelper()
        }

    }
}
