/*
 * Runs the app's main screen. After the layout is set, startup work is posted to run later:
 * view-model sync, the update check, the network receiver, the float window and the pen callback.
 * createObserver wires LiveBus events for the pen dialog, pen info, class live clicks, token
 * expiry, socket sending and single-page playback. The pen callback passes points to
 * DotReceiverHelper, pushes battery and storage into shared state, and on disconnect decides
 * through the canTryAutoConnectPan flag whether tryAutoConnectPen may reconnect; onResume shares
 * that flag. onDestroy releases the pen, socket, observer, dialogs and receiver that were set up
 * here.
 */
package cn.com.dratavo.b_module_main.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.navigation.Navigation

import cn.com.melvonex.dmpenengine.AvaBleManager
import cn.com.melvonex.dmpenengine.ble.core.AvaBleClient
import cn.com.melvonex.dmpenengine.callback.DmPenCallback
import cn.com.melvonex.dmpenengine.entity.DmPenConnectState
import cn.com.melvonex.dmpenserversdk.info.BaseInfo
import cn.com.melvonex.dmpenserversdk.info.BatteryInfo
import cn.com.melvonex.dmpenserversdk.info.PointInfo
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.config.FilePathUtils
import cn.com.dratavo.a_common.app.easyfloat.EasyFloat
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.app.util.AppUpdateService
import cn.com.dratavo.a_common.app.util.AppUtils
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.NetUtils
import cn.com.dratavo.a_common.app.util.QuestionUtils
import cn.com.dratavo.a_common.data.model.bean.UpdateInfo
import cn.com.dratavo.a_common.dmpen.data.PenInfo
import cn.com.dratavo.a_common.dmpen.dialog.PenDialogFragment
import cn.com.dratavo.a_common.dmpen.dialog.PenDialogHelper
import cn.com.dratavo.a_common.log.LogActionHelper
import cn.com.dratavo.a_common.socket.SendPackageHelper
import cn.com.dratavo.a_common.socket.SocketHelper
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_home.ui.detail.HomeworkDetailDotPreActivity
import cn.com.dratavo.b_module_login.ui.fragment.LoginFragmentActivity
import cn.com.dratavo.b_module_main.R
import cn.com.dratavo.b_module_main.helper.DotReceiverHelper
import cn.com.dratavo.b_module_main.viewmodel.VMMainFragment
import cn.com.dratavo.b_module_main.widget.BottomTabView
import cn.com.dratavo.b_module_mine.ui.web.WebSolutionActivity
import cn.com.dratavo.b_module_mine.view.UpdateDialog

import com.jaeger.library.StatusBarUtil
import com.dratavo.socketmodule.util.SocketLogUtils

import me.hgj.jetpackmvvm.ext.lifecycle.KtxActivityManger

class MainActivity : BaseActivity<VMMainFragment>() {

    //定义一个变量，记录用户点击finish按钮的时间
    var exitTime: Long = 0

    /**
     * Kept so onDestroy can dismiss it; each call to updateLower or updateHigher replaces it.
     */
    private var updateDialog: UpdateDialog? = null//升级对话框
    /**
     * Assigned in createObserver and removed by hand in onDestroy, because an observeForever
     * observer is not tied to the lifecycle.
     */
    private lateinit var observeForever: Observer<String>//手写资源页URL
    /**
     * Set when a pen dialog is requested; dismissed and cleared before playback opens and in
     * onDestroy.
     */
    private var penDialog: PenDialogFragment? = null
    /**
     * Stays null until initSomething runs, and removeWifiStatusReceiver skips unregistering while
     * it is null.
     */
    private var wifiReceiver: BroadcastReceiver? = null

    override fun layoutId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        SocketLogUtils.log("---MainActivity启动---")
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null)
        // 设置状态栏文字颜色深色
        StatusBarUtil.setLightMode(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val fakeStatusBar = findViewById<View>(R.id.fake_status_bar)
        initFakeStatusView(fakeStatusBar)
        obClassLive(findViewById(R.id.ll_class_live))
        // Posting to the decor view runs this after the first layout pass, so the main page draws
        // before the SDK log setup, network calls, receiver and pen callback registration.
        window.decorView.post { initSomething() }//主页面加载完成后再加载其他事
    }

    private fun initSomething() {
        mViewModel.initSDKLog(FilePathUtils.getLogPath(mActivity))
        mViewModel.updateUserInfo()//更新前台用户信息
        mViewModel.getSettingInfo()//学生同步获取班级直播信息状态
        mViewModel.checkUpdate()
        initWifiStatusReceiver()
        LogActionHelper.actionAppLaunch()//埋点：登录打开应用，保存启动记录
        mViewModel.saveDeviceStartRecord()

        // Shows the float window on every activity except LoginFragmentActivity, which is
        // blacklisted.
        EasyFloat.blackList(mutableListOf(LoginFragmentActivity::class.java)).show(this)

        // Pen events reach penCallback only after this line; onDestroy unregisters it.
        AvaBleManager.registerDmPenCallback(penCallback)
    }

    override fun createObserver() {
        //监听手写笔弹框显示
        LiveBus.get()
            .subscribe<Boolean>("common_pen_dialog_show")
            .observe(this, Observer {
                // Only true opens the dialog; false and null are ignored.
                if (it == true) {
                    penDialog = PenDialogHelper.showDialog(supportFragmentManager)
                }
            })

        //监听手写笔信息
        registerObserveForever("common_pen_info", Observer<PenInfo?> {
            if (it != null) {
                SocketLogUtils.log("penInfo---${it}")
                // Battery polling runs only while the pen reports connected.
                if (it.isConnected()) mViewModel.startBatteryTimingTask() else mViewModel.stopBatteryTimingTask()
                // The battery dialog goes to whichever activity is on top, falling back to this
                // one, and only a BaseActivity can show it.
                var topActivity = KtxActivityManger.currentActivity ?: mActivity
                if (topActivity is BaseActivity<*>) topActivity.showBatteryDialog4TopActivity(it)
            }
        })

        //监听班级直播toast弹框
        registerObserveForever("class_live_status_click", Observer<Boolean?> {
            if (it == true) {
                // Closes every activity except this one, then simulates a tap on bottom tab 0.
                KtxActivityManger.finishAllActivityExclude(mActivity as Activity)
                findViewById<BottomTabView>(R.id.tab_main_bottom)?.mockClick(0)
            }
        })

        //监听登录过期，直接跳转登录页面
        registerObserveForever("common_token_out", Observer<Boolean?> {
            // The pen and the socket are disconnected before the cached user is cleared, then the
            // login page opens with the token_out flag.
            if (it == true) {
                SocketLogUtils.log("toConnectPen()--->登录token过期断开连接")
                AvaBleManager.disConnect()//断开笔
                SocketHelper.INSTANCE.disConnect()//断开连接
                CacheUtil.logout()//清空用户信息
                val bundle = Bundle()
                bundle.putBoolean("token_out", true)
                nav(mActivity, "/login/LoginActivity", bundle)
            }
        })

        //监听socket发消息
        registerObserveForever("common_socket_send_all", Observer<Boolean?> {
            if (it == true) SendPackageHelper.INSTANCE.start()
        })

        //手写单页回放URL监听
        observeForever = Observer {
            // Empty URLs are ignored. pagePlayUrl is set before the launch, so later URLs are
            // dropped while a playback page is open; onResume resets it to null.
            if (!it.isNullOrEmpty()) {
                // 当前没有正在回放的页面时才打开
                if (shareViewModel.pagePlayUrl.value.isNullOrEmpty()) {
                    // Closes the pen dialog so it does not stay over the playback page.
                    penDialog?.dismissAllowingStateLoss()
                    penDialog = null
                    shareViewModel.pagePlayUrl.value = it
                    HomeworkDetailDotPreActivity.launch(mActivity, it)
                }
            }
        }
        // observeForever delivers playback URLs even while this activity is stopped.
        LiveBus.get().subscribe<String>("homework_dot_resource_page")
            .observeForever(observeForever)

        //监听版本升级变化
        mViewModel.checkUpdateData.observe(this) { resultState ->
            if (resultState.isSuccess) updateSuccess(resultState)
        }
    }

    /**
     * Starts true. Set false when an auto-connect attempt starts or when the user disconnects
     * (status and newState both -100), and set true again when pen base info arrives.
     */
    private var canTryAutoConnectPan = true//是否允许自动重连手写笔

    private val penCallback = object : DmPenCallback() {
        override fun onConnectChanged(client: AvaBleClient, connectState: DmPenConnectState) {
        }
        override fun onPointsChanged(
            client: AvaBleClient,
            pointInfoList: ArrayList<PointInfo>
        ) {
            QuestionUtils.debug("onPointsChanged收到的点${pointInfoList.size}")
            DotReceiverHelper.INSTANCE.onPointsChange(pointInfoList)
        }
        override fun onBatteryInfoUpdated(client: AvaBleClient, batteryInfo: BatteryInfo) {
        }
        override fun onBaseInfoUpdated(client: AvaBleClient, baseInfo: BaseInfo) {
            // Base info means the pen link is fully up, so a later drop may trigger one more auto
            // reconnect.
            canTryAutoConnectPan = true
            SocketLogUtils.log("toConnectPen()--->电量${baseInfo.battery},版本${baseInfo.sw_ver}")
            shareViewModel.updatePenInfo(baseInfo.battery, baseInfo.remain_space)
            //埋点上报
            LogActionHelper.actionPenBaseInfo(CacheUtil.getConnectMac(), baseInfo.battery, baseInfo.sw_ver)
        }
        // Shared pen state is cleared only when the disconnected MAC matches the current pen, so a
        // stale client cannot wipe a newer connection. The online report uses the cached connect
        // MAC, not disconnectMac.
        override fun onDisConnect(client: AvaBleClient, status: Int, newState: Int) {
            val disConnectMac = client.mDevice.rawDevice.address
            val connectedMac = shareViewModel.getCurrentPen().mac
            if (connectedMac == disConnectMac) shareViewModel.disconnectPen()
            SocketLogUtils.log("toConnectPen()--->监听到笔断开:$disConnectMac")
            //更新并上报接口
            SocketHelper.INSTANCE.sendPenOnlineCmd(CacheUtil.getConnectMac(), false)
            //埋点上报：断开连接
            LogActionHelper.actionDisconnect(disConnectMac)
            //用户主动断开连接的情况
            if (status == -100 && newState == -100) canTryAutoConnectPan = false
            // Called for every disconnect; tryAutoConnectPen returns at once when the flag is
            // false.
            tryAutoConnectPen()
        }
    }

    /**
     * The flag is cleared before the attempt, so a resume and a disconnect firing together start
     * only one tryAutoConnect until base info sets it true again.
     */
    private fun tryAutoConnectPen() {
        if (canTryAutoConnectPan && shareViewModel.getCurrentPen().isDisConnected()) {
            canTryAutoConnectPan = false
            mViewModel.tryAutoConnect(shareViewModel)
        }
    }

    override fun onBackPressed() {
        val navController = Navigation.findNavController(this, R.id.nav_fragment_main)
        // Any destination other than mainFragment gets the default back behaviour. On
        // mainFragment, a second press within 2000 ms finishes: a press at 10000 shows the toast,
        // a press at 11500 (diff 1500) finishes, and a press at 12500 (diff 2500) would toast
        // again.
        if (navController.currentDestination != null && navController.currentDestination!!.id != R.id.mainFragment) super.onBackPressed()
        else {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast(R.string.tip_exit_app)//提示用户再次点击
                exitTime = System.currentTimeMillis()
            } else finish()
        }
    }

    //处理点击空白处和输入框同时隐藏键盘
    override fun dispatchTouchEvent(pEv: MotionEvent): Boolean {
        // Only ACTION_DOWN checks for the keyboard. Other actions go to the window first and fall
        // back to onTouchEvent when it does not consume them.
        if (pEv.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, pEv)) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                if (v != null) {
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
            // Focus is cleared and the keyboard hidden before the down event is dispatched, so the
            // tapped view still receives it.
            return super.dispatchTouchEvent(pEv)
        }
        return if (window.superDispatchTouchEvent(pEv)) true else onTouchEvent(pEv)
    }

    /**
     * Returns true only when the focused view is an EditText and the touch is outside its
     * on-screen bounds, and clears that focus as a side effect. The comparisons are strict, so a
     * touch on the edge counts as outside: with left 100 and width 200, right is 300, and rawX 300
     * hides the keyboard.
     */
    private fun isShouldHideInput(pView: View?, pEv: MotionEvent): Boolean {
        if (pView is EditText) {
            val leftTop = intArrayOf(0, 0)
            pView.getLocationOnScreen(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + pView.height
            val right = left + pView.width
            val event_x = pEv.rawX
            val event_y = pEv.rawY
            return if (event_x > left && event_x < right && event_y > top && event_y < bottom) {
                false
            } else {
                pView.clearFocus()
                true
            }
        }
        return false
    }

    /**
     * Teardown releases the pen and its callback, socket, dialogs, receiver, battery task and float
     * window before super.onDestroy.
     */
    override fun onDestroy() {
        SocketLogUtils.log("---MainActivity.onDestroy()---")
        SocketLogUtils.log("toConnectPen()--->MainActivity.onDestroy主动断开连接")
        AvaBleManager.disConnect()//笔断开连接
        AvaBleManager.unregisterDmPenCallback(penCallback)
        shareViewModel.disconnectPen()//清空笔信息
        // Subscribes to the same key to remove the forever observer set in createObserver.
        LiveBus.get().subscribe<String>("homework_dot_resource_page").removeObserver(observeForever)
        SocketHelper.INSTANCE.disConnect()
        updateDialog?.dismiss()
        updateDialog = null
        penDialog?.dismissAllowingStateLoss()
        penDialog = null
        removeWifiStatusReceiver()
        mViewModel.stopBatteryTimingTask()
        EasyFloat.dismiss(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Cleared on every return to the main screen.
        ENV.classLiveSocketGroupId = ""//置空驳接的直播班级id
        shareViewModel.pagePlayUrl.value = null//每次返回主页面都置空此变量
        // Each resume retries the socket and then a pen auto-connect.
        SocketHelper.INSTANCE.tryConnectSocket()
        //尝试自动连接手写笔
        tryAutoConnectPen()
    }

    /**
     * desc ：初始化网络监听器
     */
    private fun initWifiStatusReceiver() {
        val networkConnectChangedFilter = IntentFilter()
        // Listens for the system connectivity-change broadcast.
        networkConnectChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)

        wifiReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // isNetworkAvailable is only logged. Every broadcast posts both refresh events and
                // retries the socket whatever its value.
                val isNetworkAvailable = NetUtils.isNetworkAvailable()
                SocketLogUtils.log("--->wifi变化【$isNetworkAvailable】，wifi名称--->${NetUtils.getWifiSSIDName(mActivity)}")
                LiveBus.get().postEvent("common_net_change", true)
                LiveBus.get().postEvent("homework_top_class_refresh_try", true)
                SocketHelper.INSTANCE.tryConnectSocket()
            }
        }
        registerReceiver(wifiReceiver, networkConnectChangedFilter)
    }

    /**
     * desc ：取消网络监听器
     */
    private fun removeWifiStatusReceiver() {
        if (wifiReceiver != null)
            // Any exception from unregistering is caught and ignored, so teardown continues.
            try {
                unregisterReceiver(wifiReceiver)
            } catch (e: Exception) {
            }
    }

    /**
     * desc ：检测更新
     */
    private fun updateSuccess(resultState: UpdateUiState<UpdateInfo>) {
        // Null data returns without a dialog, and upgrade values other than "0", "1" and "2" do
        // nothing.
        val updateInfo = resultState.data ?: return
        //0；可选升级 1：强制升级 2：在线更新
        when (updateInfo.upgrade) {
            "0" -> showOnece(updateInfo)
            "1" -> updateLower(updateInfo, 1)
            "2" -> updateHigher(updateInfo)
        }
    }

    private fun showOnece(updateInfo: UpdateInfo) {
        // Optional upgrade. A newer server code (for example 105 against an installed 104) always
        // posts common_version_upgrade, but the dialog opens only when CacheUtil.isNeedShowUpdate
        // allows it.
        if (updateInfo.versionCode.isNullOrEmpty()) return
        if (updateInfo.versionCode!!.toInt() > AppUtils.getAppVersionCode(mActivity)) {
            LiveBus.get().postEvent("common_version_upgrade", true)
            if (CacheUtil.isNeedShowUpdate(updateInfo.versionCode)) updateLower(updateInfo, 0)
        }
    }

    private fun updateLower(updateInfo: UpdateInfo, dialogStyle: Int) {
        // Style 0 is used for optional upgrades and 1 for forced ones; confirming downloads the
        // APK from saveAddress.
        updateDialog = UpdateDialog(this, updateInfo, dialogStyle) {
            downloadApk(updateInfo.saveAddress)
        }
        // Saves the version code through CacheUtil each time this dialog is built.
        CacheUtil.saveUpdateTip(updateInfo.versionCode)
        updateDialog?.show()
    }

    private fun updateHigher(updateInfo: UpdateInfo) {
        // Style 2 opens WebSolutionActivity with the download URL and version name instead of
        // downloading directly.
        updateDialog = UpdateDialog(this, updateInfo, 2) {
            val bundle = Bundle().apply {
                putString("downloadUrl", updateInfo.saveAddress)
                putString("versionName", updateInfo.versionName)
            }
            navActivity(WebSolutionActivity::class.java, bundle)
        }
        CacheUtil.saveUpdateTip(updateInfo.versionCode)
        updateDialog?.show()
    }

    private fun downloadApk(downloadUrl: String?) {
        // A null or empty URL only shows a toast; otherwise AppUpdateService starts the download.
        if (downloadUrl.isNullOrEmpty()) showToast(R.string.tip_cannot_download_apk)
        else AppUpdateService.start(mActivity, downloadUrl, null)
    }
}
