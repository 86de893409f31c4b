/*
 * Builds action-log events for app launch, pen connection, pen info, page writing and page upload,
 * serializes event-specific arguments to JSON, and posts each event through the API service in a
 * fire-and-forget coroutine. Failure counters and per-page dedup lists are shared state, and
 * resetTime clears them at each launch. Manual pen-connect failures and page-upload failures are
 * counted, and a counter reaching three files one automatic feedback through LogActionHelperV2.
 * The per-mac firmware-version list is never cleared, so each mac's version is uploaded at most
 * once while the object lives.
 */
package cn.com.dratavo.a_common.log

import cn.com.dratavo.a_common.app.util.BluetoothUtils
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.QuestionUtils
import cn.com.dratavo.a_common.app.util.SystemUtils
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object LogActionHelper {
    /**
     * 笔迹发送失败次数，在resetTime中清零
     */
    private var failSendPointTimes = 0

    /**
     * 笔连接失败次数，在resetTime中清零
     */
    private var failConnectPenTimes = 0

    /**
     * 已上报笔迹书写的页码，在resetTime中清空
     */
    private val pageWriteReportList = ArrayList<String>()

    /**
     * 已上报笔迹上传情况，在resetTime中清空
     */
    private val pageUploadReportList = ArrayList<String>()

    /**
     * 已上传笔版本信息的笔mac
     */
    private val penVersionUploadList = ArrayList<String>()

    /**
     * 失败达到该次数时自动反馈
     */
    private const val MAC_FAIL_TIME = 3


    /**
     * Restarts both feedback thresholds and the once-per-page reporting, but penVersionUploadList
     * is left untouched.
     */
    fun resetTime() {
        failSendPointTimes = 0
        failConnectPenTimes = 0
        pageWriteReportList.clear()
        pageUploadReportList.clear()
    }

    /**
     * Wraps one event in a single-element list and starts it on a new MainScope with the request
     * on Dispatchers.IO; the caller never waits, and the result is only written to the debug log,
     * with no retry.
     */
    private fun sendApi(logBean: LogBean) {
        val list = arrayListOf(logBean)
        MainScope().launch { //主线程
            // runCatching turns any exception from the request into a failure result, so it is
            // logged instead of escaping the coroutine.
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    async {
                        HttpRequestManger.apiService.actionLogAdd(list)
                    }.await()
                }
            }
            result.onSuccess {

                QuestionUtils.debug("埋点提交成功")
            }
            result.onFailure { e ->
                QuestionUtils.debug("埋点提交失败--->${e.message}")
            }
        }

    }

    /**
     * Calls resetTime before reporting, so each launch starts with zeroed counters and empty page
     * lists.
     */
    fun actionAppLaunch() {
        //reset
        resetTime()
        val args = LogActionAppLaunchBean().apply {
            appVerName = AppUtils.getAppVersionName()
            appVerCode = AppUtils.getAppVersionCode().toString()
            // The parts are joined with no separator, for example "Android" + SDK version name +
            // the Harmony show name.
            sysVer = "Android" + DeviceUtils.getSDKVersionName() + SystemUtils.getHarmonyVersionShowName()
            devBrand = DeviceUtils.getManufacturer()
            devModel = DeviceUtils.getModel()
        }
        sendApi(LogBean().apply {
            eventId = ACTION_APP_LAUNCH
            eventRetStat = RESULT_SUCCESS
            eventRet = "启动成功"
            this.args = GsonUtils.toJson(args)
        })

    }

    /**
     * The status codes go into eventRetStat, and the three event ids tell the event kinds apart.
     */
    private const val RESULT_FAIL = 0
    private const val RESULT_SUCCESS = 1
    private const val ACTION_APP_LAUNCH = "appStart"
    private const val ACTION_PEN = "dzbConnect"
    private const val ACTION_PAGE_DOT = "dzbWrite"
    /**
     * Only manual failures (auto false) are counted toward feedback. actType is 1 for auto and 2
     * for manual, while disconnect uses 3 and base info uses 4.
     */
    fun actionPenConnectResult(mac: String, success: Boolean, auto: Boolean = false, scanFail: Boolean? = false) {
        //手动连接失败计数
        if (!auto && !success) {
            failConnectPen(mac)
        }
        // Success is checked first, then Bluetooth state. For example, a manual failure with
        // Bluetooth off gets the Bluetooth-off message, and any other failure gets the catch-all
        // cause text.
        val msg = when {
            success -> "成功"
            !BluetoothUtils.isEnabled() -> "失败（蓝牙未开启）"
            else -> "其他（笔被其他设备连接/笔未开启/APP连接未释放）"
        }
        sendApi(LogBean().apply {
            eventId = ACTION_PEN
            eventRetStat = if (success) RESULT_SUCCESS else RESULT_FAIL
            eventRet = msg
            dzbNo = mac
            args = GsonUtils.toJson(LogActionPenBean().apply {
                actType = if (auto) 1 else 2
            })
        })
    }

    fun actionDisconnect(mac: String) {
        sendApi(LogBean().apply {
            eventId = ACTION_PEN
            eventRetStat = RESULT_SUCCESS
            eventRet = "成功"
            dzbNo = mac
            args = GsonUtils.toJson(LogActionPenBean().apply {
                actType = 3 // 断开智能笔连接
            })
        })
    }

    fun actionPenBaseInfo(mac: String, battery: Int, sw_ver: String) {
        // Starts the once-per-mac firmware upload before the event carrying battery and firmware
        // is sent.
        exUploadPenVersion(mac, sw_ver)
        sendApi(LogBean().apply {
            eventId = ACTION_PEN
            eventRetStat = RESULT_SUCCESS
            eventRet = "成功"
            dzbNo = mac
            args = GsonUtils.toJson(LogActionPenBean().apply {
                actType = 4 // 智能笔基本信息
                dzbElec = battery.toString()
                dzbFirmware = sw_ver
            })
        })
    }

    /**
     * Uses the same actType 4 as the success report, with fail status and no battery or firmware
     * fields.
     */
    fun actionPenBaseInfoFail(mac: String) {
        sendApi(LogBean().apply {
            eventId = ACTION_PEN
            eventRetStat = RESULT_FAIL
            eventRet = "失败"
            dzbNo = mac
            args = GsonUtils.toJson(LogActionPenBean().apply {
                actType = 4 // 智能笔基本信息
            })
        })
    }

    /**
     * 笔迹写入
     * 简单策略，相同页码只上报一次
     */
    fun actionPageWrite(page: String) {
        //已上传
        if (pageWriteReportList.contains(page)) {
            return
        }
        // The page is recorded before sending, so a send that fails is not repeated for that page
        // until resetTime.
        pageWriteReportList.add(page)
        sendApi(LogBean().apply {
            eventId = ACTION_PAGE_DOT
            eventRetStat = RESULT_SUCCESS
            eventRet = "成功"
            resPage = page
            // The pen mac comes from the cached connection rather than from a parameter.
            dzbNo = CacheUtil.getConnectMac()
            args = GsonUtils.toJson(LogActionPageBean().apply {
                actType = 1
            })
        })
    }

    /**
     * 笔迹上传，失败均计数，相同页码只上报一次
     */
    fun actionPageUpload(page: String, success: Boolean, errorMsg: String) {
        //失败计数
        if (!success) {
            // Counting comes before the dedup check. For example, page "A" failing three times
            // sends one event, but the third failure still triggers feedback.
            failSendPoint(page)
        }
        //已上传
        if (pageUploadReportList.contains(page)) {
            return
        }
        // The first report for a page wins, so a failure followed by a later success logs only the
        // failure until resetTime.
        pageUploadReportList.add(page)
        val msg = if (success) "成功" else "失败（$errorMsg）"
        sendApi(LogBean().apply {
            eventId = ACTION_PAGE_DOT
            eventRetStat = if (success) RESULT_SUCCESS else RESULT_FAIL
            eventRet = msg
            resPage = page
            dzbNo = CacheUtil.getConnectMac()
            args = GsonUtils.toJson(LogActionPageBean().apply {
                actType = 2
            })
        })
    }

    /**
     * 手动连接笔失败计数
     */
    private fun failConnectPen(mac: String) {
        // The check uses ==, so feedback fires once when the count reaches 3, and not at 4 or 5,
        // until resetTime sets the count to 0.
        failConnectPenTimes++
        if (failConnectPenTimes == MAC_FAIL_TIME) {
            LogActionHelperV2.feedbackByAuto("手动连接笔失败${MAC_FAIL_TIME}次")
        }
    }

    /**
     * 发送笔迹失败计数
     */
    private fun failSendPoint(page: String) {
        // The same threshold rule applies here: feedback fires only when the count first equals
        // MAC_FAIL_TIME.
        failSendPointTimes++
        if (failSendPointTimes == MAC_FAIL_TIME) {
            LogActionHelperV2.feedbackByAuto("发送笔迹失败${MAC_FAIL_TIME}次")
        }
    }

    /**
     * 上传笔版本信息
     */
    private fun exUploadPenVersion(mac: String, swVer: String) {
        // Dedup is keyed by mac and lasts as long as this object, because resetTime never clears
        // this list.
        if (penVersionUploadList.contains(mac)) {
            return
        }
        // The mac is added before the request, so a failure swallowed by runCatching is never
        // retried for that mac.
        penVersionUploadList.add(mac)
        MainScope().launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    async {
                        HttpRequestManger.apiService.updateDeviceVersion(mac, swVer)
                    }.await()
                }
            }
        }
    }
}
