/*
 * Runs a fullscreen live-class screen: the class RTMP stream plays through GSYVideoPlayer on the
 * ijk engine, with pen battery, class timer, clock and network icon drawn over the player, and
 * fetched pages of pen dots sit in a ViewPager beside it. Page ids arriving on LiveBus are queued
 * in toReqPageList, and requestNextPage asks the view model for one page detail at a time, guarded
 * by isReq. Each result comes back as a "class_live_page_detail" event, which adds or selects the
 * page, starts pollDotResource on the IO dispatcher and takes the page off the queue. Other
 * LiveBus events drive the tip dialog, toast, like animation, panel hiding and the end of the live
 * class. onDestroy releases the player, removes both forever observers, clears
 * ENV.classLiveSocketGroupId and empties DotRepositoryLive.
 */
package cn.com.melvonex.b_module_class.ui

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.adapter.ClassLiveDotViewAdapter
import cn.com.melvonex.b_module_class.ui.video.LandLayoutVideoLive
import cn.com.melvonex.b_module_class.viewmodel.VmClassLiveDetail
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.NetUtils
import cn.com.dratavo.a_common.app.util.QuestionUtils
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.BatteryView
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.app.widget.navigator.DotCircleNavigator
import cn.com.dratavo.a_common.data.model.bean.ClassRecordBean
import cn.com.dratavo.a_common.data.model.bean.LiveDialogBean
import cn.com.dratavo.a_common.data.model.bean.LiveLikeBean
import cn.com.dratavo.a_common.data.model.bean.LiveToastBean
import cn.com.dratavo.a_common.data.model.bean.PageDetailInfo
import cn.com.dratavo.a_common.dmpen.dialog.PenDialogHelper
import cn.com.dratavo.a_common.dmpen.utils.DotRepositoryLive
import cn.com.dratavo.a_common.ui.base.BaseActivity

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.TimeUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.hgj.jetpackmvvm.ext.util.toStringNotNull
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * The CoroutineScope is delegated to MainScope, so launch in startDraw4PollDot starts on the main
 * thread; the drawing job is tracked separately in drawJob so it can be cancelled alone.
 */
class ClassLiveDetailActivity : BaseActivity<VmClassLiveDetail>(), CoroutineScope by MainScope() {

    override fun layoutId() = R.layout.activity_class_live_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fullscreen and keep-screen-on are set on the window before super.onCreate, so they are
        // already in place when base-class setup runs.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
    }

    /**
     * 隐藏状态栏、虚拟按键
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The flags are reapplied each time the window regains focus, so the bars stay hidden
        // after a dialog or another window has taken focus.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            @Suppress("DEPRECATION") val decorView = window.decorView
            @Suppress("DEPRECATION") decorView.systemUiVisibility = 5894
        }
    }

    /**
     * Called once from initView; on Android P and later it also lets content extend into the
     * short-edge display cutout.
     */
    private fun hideStatusNavigationBar() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            // The attributes object only takes effect once it is assigned back to
            // window.attributes, which is why it is read, changed and set again.
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }

    /**
     * Read from the "classRecord" intent extra in initView; onResume, onPause and
     * onDestroy-related calls all use it, so it must be set before any of them run.
     */
    lateinit var classRecord: ClassRecordBean
    private var orientationUtils: OrientationUtils? = null
    private var detailPlayer: LandLayoutVideoLive? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun initView(savedInstanceState: Bundle?) {
        hideStatusNavigationBar()
        // The non-null cast throws if the extra is missing or has another type, so the screen
        // cannot start without a ClassRecordBean.
        classRecord = intent?.getSerializableExtra("classRecord") as ClassRecordBean
        // Rotation handling is tied to the player but disabled, so turning the device does not
        // change orientation; its listener is released in onDestroy.
        orientationUtils = OrientationUtils(this, findViewById<LandLayoutVideoLive>(R.id.detail_player))
        orientationUtils!!.setEnable(false)
        detailPlayer = findViewById(R.id.detail_player)
        detailPlayer?.findViewById<BatteryView>(R.id.batteryView)?.initStyle(true)
        // Tapping the battery icon inside the player opens the pen dialog.
        detailPlayer?.findViewById<BatteryView>(R.id.batteryView)?.setOnClickListenerNoRepeat {
            PenDialogHelper.showDialog(supportFragmentManager)
        }
        detailPlayer?.backButton?.setOnClickListenerNoRepeat {
            showBackDialog()
        }
        // The player is configured and started before the class timer begins counting from
        // classRecord.startTime.
        updateLivePlayerUI()
        mViewModel.startTimingTask(classRecord.startTime)
        // post defers this until the ViewPager has been attached and laid out; the pager starts
        // empty, the dot panel is hidden, and the already-fetched pages are requested, arriving
        // later through pageListLiveData.
        findViewById<ViewPager>(R.id.viewpager).post {
            updateViewPager()
            initDotView()
            mViewModel.reqSuccessPageList(classRecord.courseRecordId)
        }
    }

    /**
     * Rebuilt from scratch by every updateViewPager call.
     */
    private val fragments = ArrayList<Fragment>()
    private var currentIndex4ViewPager = 0
    /**
     * Builds one fragment per successPageList entry, writing index and courseRecordId into each
     * PageDetailInfo, then installs a new adapter and indicator. For example, three pages get
     * indices 0, 1 and 2 and circleCount 3, and after a fourth page is appended the caller passes
     * defaultIndex 3 to select it.
     */
    private fun updateViewPager(defaultIndex: Int = 0) {
        fragments.clear()
        var index = 0
        successPageList.forEach {
            val detailFG = ClassLiveDotViewFragment()
            detailFG.arguments = Bundle().apply {
                // Post-increment gives the first page index 0.
                it.index = index++
                it.courseRecordId = classRecord.courseRecordId
                putSerializable("pageDetailInfo", it)
            }
            fragments.add(detailFG)
        }
        findViewById<ViewPager>(R.id.viewpager).adapter =
            ClassLiveDotViewAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 1
        val dotCircleNavigator = DotCircleNavigator(mActivity)
        dotCircleNavigator.circleCount = fragments.size

        dotCircleNavigator.circleNormalColor =
            ContextCompat.getColor(mActivity, R.color.color_CBCCCD)
        dotCircleNavigator.circleSelectColor =
            ContextCompat.getColor(mActivity, R.color.color_38C3A1)
        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = dotCircleNavigator
        // Binding makes the dot indicator follow swipes and programmatic page changes.
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.magic_indicator),
            findViewById<ViewPager>(R.id.viewpager)
        )
        findViewById<ViewPager>(R.id.viewpager).currentItem = defaultIndex
    }

    /**
     * The option list and ijk play manager are set on global GSYVideoManager and PlayerFactory
     * state, so they must be set before the player is built and started below.
     */
    private fun updateLivePlayerUI() {
        //设置各种配制
        GSYVideoManager.instance().setOptionModelList(mViewModel.getVideoOptionList())
        //使用ijk模式
        PlayerFactory.setPlayManager(IjkPlayerManager::class.java)
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT)

        // For a teacherName "A" and lessonName "B" this gives "A老师的B课"; null names become empty
        // text through toStringNotNull.
        val title =
            "${classRecord.teacherName.toStringNotNull()}老师的${classRecord.lessonName.toStringNotNull()}课"

        detailPlayer?.let {
            val gsyVideoOption = GSYVideoOptionBuilder()
            // The builder keeps the last value set, so the later setIsTouchWiget(false) is the one
            // applied.
            gsyVideoOption.setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setThumbPlay(false)
                .setCacheWithPlay(false) //不使用缓存
                .setIsTouchWiget(false)
                .setIsTouchWigetFull(false)
                .setLockLand(true)
                .setDismissControlTime(5000)
                .setVideoTitle(title)
                .setUrl(classRecord.rtmpAddress)
                .setVideoAllCallBack(LivePlayerCallBack())
            gsyVideoOption.build(it)
        }

        detailPlayer?.startPlayLogic()

        // The network icon is refreshed without a toast when playback starts.
        updateSystemNet()
    }

    // 当前正在请求的页码
    private var currentPage = ""

    override fun createObserver() {
        super.createObserver()
        // Empty ids and the page currently being requested are dropped, and an id equal to the
        // last queued one is not added again. With currentPage "A" and queue [A], event "B" gives
        // [A, B], a second "B" is skipped, and "A" is ignored.
        observeForever = Observer<String> {
            if (!it.isNullOrEmpty() && it != currentPage) {
                if (toReqPageList.size == 0 || toReqPageList.last() != it) {
                    toReqPageList.add(it)
                }
                requestNextPage()
            }
        }
        // observeForever is not tied to the lifecycle, so this observer stays registered until
        // onDestroy removes it.
        LiveBus.get()
            .subscribe("live_dot_resource_page", String::class.java)
            .observeForever(observeForever)
        mViewModel.classTimeLiveData.observe(this) {
            // Each class-time update also refreshes the system clock in HH:mm format.
            detailPlayer?.findViewById<TextView>(R.id.tv_time)?.text = it ?: ""
            detailPlayer?.findViewById<TextView>(R.id.tv_system_time)?.text =
                TimeUtils.getNowString(TimeUtils.getSafeDateFormat("HH:mm"))
        }
        shareViewModel.penInfoLiveData.observe(this) {
            detailPlayer?.findViewById<BatteryView>(R.id.batteryView)?.updatePenInfo(it, true)
        }

        LiveBus.get()
            .subscribe("common_net_change", Boolean::class.java)
            .observe(this) {
                // Only a true value refreshes the icon and shows a toast; false or null values
                // change nothing here.
                if (it == true) {
                    updateSystemNet(true)
                }
            }

        LiveBus.get()
            .subscribe("class_live_show_dialog", LiveDialogBean::class.java)
            .observe(this) { dialogBean: LiveDialogBean? ->
                if (dialogBean != null) {
                    findViewById<TextView>(R.id.tv_dialog_title)?.text = dialogBean.title
                    findViewById<TextView>(R.id.tv_dialog_tips)?.text = dialogBean.tips
                    findViewById<ConstraintLayout>(R.id.ll_dialog)?.visibility = View.VISIBLE
                    // The close listener is set again on every dialog event; a null event hides
                    // the dialog.
                    findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListenerNoRepeat {
                        findViewById<ConstraintLayout>(R.id.ll_dialog)?.visibility = View.GONE
                    }
                } else {
                    findViewById<ConstraintLayout>(R.id.ll_dialog)?.visibility = View.GONE
                }
            }

        LiveBus.get()
            .subscribe("class_live_show_toast", LiveToastBean::class.java)
            .observe(this) { toastBean: LiveToastBean? ->
                if (toastBean != null) {
                    findViewById<TextView>(R.id.tv_toast)?.text = toastBean.title
                    findViewById<TextView>(R.id.tv_toast)?.visibility = View.VISIBLE
                    // The toast text hides itself 5000 ms after it is shown.
                    findViewById<TextView>(R.id.tv_toast)?.postDelayed({
                        findViewById<TextView>(R.id.tv_toast)?.visibility = View.GONE
                    }, 5000)
                } else {
                    findViewById<TextView>(R.id.tv_toast)?.visibility = View.GONE
                }
            }


        LiveBus.get()
            .subscribe("class_live_show_like", LiveLikeBean::class.java)
            .observe(this) { likeBean ->
                if (likeBean != null) {
                    // Pending show and hide messages are removed first, so a new like restarts the
                    // cycle: shown after 500 ms, hidden at 5000 ms.
                    mHandler?.removeMessages(1)
                    mHandler?.removeMessages(2)
                    findViewById<ConstraintLayout>(R.id.ll_like)?.visibility = View.GONE
                    delayedHandler.sendEmptyMessageDelayed(1, 500)
                    delayedHandler.sendEmptyMessageDelayed(2, 5000)
                } else {
                    findViewById<ConstraintLayout>(R.id.ll_like)?.visibility = View.GONE
                }

            }
        LiveBus.get()
            .subscribe("class_live_closed", Boolean::class.java)
            .observe(this) {
                // Any non-null value, true or false, ends the live class.
                if (it != null) {
                    liveClose()
                }
            }

        LiveBus.get()
            .subscribe("class_live_single_tap", Boolean::class.java)
            .observe(this) {
                if (it != null) {
                    showDotView(false)
                }
            }
        // Empty lists are ignored; a non-empty list replaces successPageList and rebuilds the
        // pager at index 0.
        mViewModel.pageListLiveData.observe(this) {
            if (!it.isNullOrEmpty()) {
                successPageList.clear()
                successPageList.addAll(it)
                updateViewPager()
            }
        }

        // The view model saves the page and returns its position in the pager, or -1 if it is new.
        // A new page is appended and selected, an existing one is jumped to without animation;
        // both then show the panel and advance the queue, while null takes the failure path.
        observeForever2 = Observer<PageDetailInfo> { it: PageDetailInfo? ->
            if (it != null) {// 请求成功了
                val index = mViewModel.savePageDetailAndReturnIndex(classRecord.courseRecordId, it)
                if (index == -1) {
                    // 不存在，要添加
                    successPageList.add(it)
                    updateViewPager(successPageList.size - 1)
                } else {
                    // 存在了
                    findViewById<ViewPager>(R.id.viewpager).setCurrentItem(index, false)
                }
                showDotView()
                afterDoneCurrentDetailApi(true)
            } else {
                afterDoneCurrentDetailApi(false, "页码接口--请求失败")
            }
        }
        // Registered forever, like the page-id observer, and removed in onDestroy.
        LiveBus.get()
            .subscribe("class_live_page_detail", PageDetailInfo::class.java)
            .observeForever(observeForever2)
    }

    private lateinit var observeForever: Observer<String>
    private lateinit var observeForever2: Observer<PageDetailInfo>

    private var mHandler: Handler? = null  // 展示延时，隐藏
    /**
     * Creates the main-looper handler on first use. Message 1 shows the like layout and plays the
     * Lottie animation, and any other message hides it. onDestroy sets mHandler to null, so any
     * later access builds a new handler.
     */
    private val delayedHandler
        get() = run {
            if (mHandler == null) {
                mHandler = @SuppressLint("HandlerLeak")
                object : Handler(Looper.getMainLooper()) {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)
                        if (msg.what == 1) {
                            findViewById<ConstraintLayout>(R.id.ll_like)?.visibility = View.VISIBLE
                            findViewById<LottieAnimationView>(R.id.lottie_like)?.playAnimation()
                        } else {
                            findViewById<ConstraintLayout>(R.id.ll_like)?.visibility = View.GONE
                        }
                    }
                }
            }
            mHandler!!
        }

    /**
     * resId stays 0 when no network is available, so the icon is hidden. For example, with no
     * network and toast true, the unavailable message is shown and the icon is GONE; on Wi-Fi the
     * Wi-Fi icon is shown.
     */
    private fun updateSystemNet(toast: Boolean = false) {
        var resId = 0
        var text = ""
        if (NetUtils.isNetworkAvailable()) {
            if (NetUtils.isWifiAvailable()) {
                resId = R.mipmap.icon_live_net_wifi
                text = "已切换至Wi-Fi"
            } else {
                resId = R.mipmap.icon_live_net_mobile
                text = "已切换至移动网络"
            }
        } else {
            text = "当前网络不可用，请检查你的网络设置"
        }
        if (toast) {
            ToastUtil.showShort(text)
        }
        val img = detailPlayer?.findViewById<ImageView>(R.id.iv_system_net)
        if (resId > 0) {
            img?.visibility = View.VISIBLE
            img?.setImageResource(resId)
        } else {
            img?.visibility = View.GONE
        }
    }

    //推荐调用：getCurPlay().release()
    private fun getCurPlay(): GSYVideoPlayer? {
        return if (detailPlayer?.getFullWindowPlayer() != null)
            detailPlayer?.getFullWindowPlayer()
        else detailPlayer
    }

    override fun onResume() {
        super.onResume()
        if (recoverState == 2) getCurPlay()
            ?.onVideoResume(false)
        // The socket group id is published to ENV while the screen is in front and reset to empty
        // in onDestroy.
        ENV.classLiveSocketGroupId = classRecord.socketGroupId
        mViewModel.onResumeAction(classRecord)
    }

    private var recoverState: Int = 0
    override fun onPause() {
        super.onPause()
        mViewModel.onPauseAction(classRecord)
    }

    /**
     * The back key is consumed here and sent to the confirmation dialog instead of closing the
     * activity directly.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                showBackDialog()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Teardown releases the player and orientation listener, drops like message 1 and the handler,
     * unregisters both forever observers, clears the socket group id, cancels dot drawing and
     * empties DotRepositoryLive.
     */
    override fun onDestroy() {
        super.onDestroy()
        getCurPlay()?.release()
        orientationUtils?.let {
            it.releaseListener();
        }
        mHandler?.removeMessages(1)
        mHandler = null
        LiveBus.get()
            .subscribe("live_dot_resource_page", String::class.java)
            .removeObserver(observeForever)
        LiveBus.get()
            .subscribe("class_live_page_detail", PageDetailInfo::class.java)
            .removeObserver(observeForever2)
        ENV.classLiveSocketGroupId = ""
        stopDraw()
        DotRepositoryLive.INSTANCE.clear()

    }

    /**
     * Other screens are told to refresh the live status through "class_live_status_refer"; the end
     * notice is shown, the timer is stopped and the player released, and then the activity closes
     * after five seconds.
     */
    private fun liveClose() {
        LiveBus.get().postEvent("class_live_status_refer", true)
        findViewById<TextView>(R.id.tv_status)?.text = "直播已结束，稍后可查看学习报告"
        findViewById<TextView>(R.id.tv_status)?.visibility = View.VISIBLE
        mViewModel.stopTimingTask()
        getCurPlay()?.release()
        autoFinish()
    }

    private fun autoFinish() {
        // The timer runs 5000 ms with 1000 ms ticks; the ticks do nothing and only onFinish acts.
        object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                finish()
            }
        }.start()
    }

    private fun showBackDialog() {
        // The dialog cannot be dismissed by back or by an outside touch; the left "退出" button
        // finishes the activity, and the right button's listener does nothing.
        CommonDialog.Builder(this)
            .setTitle("确定退出课堂吗？")
            .setContent("正在上课中，建议专心听课哦")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setDoubleButton("退出", "继续听课", object : CommonDialog.DoubleClickListener {
                override fun onLeftClick(selected: Boolean) {
                    finish()
                }

                override fun onRightClick(selected: Boolean) {
                }
            })
            .create()
            .show()
    }

    /**
     * 类似单线程处理，谨慎操作
     */
    internal var toReqPageList = mutableListOf<String>()
    /**
     * True while a page-detail request is outstanding; requestNextPage returns immediately until
     * afterDoneCurrentDetailApi clears it.
     */
    var isReq = false
    /**
     * The head of the queue becomes currentPage and stays queued until its response is handled.
     * Dot drawing for the previous page is stopped before the new request is sent.
     */
    internal fun requestNextPage() {
        if (isReq) return
        if (toReqPageList.isNotEmpty()) {
            stopDraw()
            isReq = true
            currentPage = toReqPageList[0]
            mViewModel.reqPageDetail(currentPage)
        }
    }

    /**
     * Holds the pages shown in the pager, in pager order; it is replaced by pageListLiveData and
     * appended to by new page details.
     */
    private var successPageList = mutableListOf<PageDetailInfo>()

    /**
     * On success, dot polling starts, the head is dropped and isReq is cleared; the next request
     * then starts when the page-id observer calls requestNextPage again. On failure, that page's
     * dots are cleared, the head is dropped and the next queued page is requested immediately.
     */
    private fun afterDoneCurrentDetailApi(status: Boolean, errorMsg: String = "") {
        if (status) {
            // 请求成功了
            startDraw4PollDot()
            // The fetched page leaves the queue, so the next request takes the page after it.
            if (toReqPageList.isNotEmpty()) toReqPageList.removeAt(0)
            isReq = false
        } else {
            // 请求失败，清除页码信息
            DotRepositoryLive.INSTANCE.clear(currentPage)
            isReq = false
            if (toReqPageList.isNotEmpty()) {
                toReqPageList.removeAt(0)
            }
            requestNextPage()
        }
    }

    var drawJob: Job? = null
    /**
     * Keeps the job in drawJob so stopDraw can cancel it before the next page request and in
     * onDestroy.
     */
    private fun startDraw4PollDot() {
        drawJob = launch {
            // runCatching also catches the CancellationException thrown when the job is cancelled,
            // so cancellation goes through onFailure and stopDraw as well.
            runCatching {
                withContext(Dispatchers.IO) {
                    pollDotResource(this@ClassLiveDetailActivity)
                }
            }.onSuccess {
            }.onFailure {
                QuestionUtils.debug("onFailure")
                stopDraw()
            }
        }
    }

    /**
     * Safe to call repeatedly; a null job is skipped.
     */
    private fun stopDraw() {
        drawJob?.cancel()
        drawJob = null
    }

    /**
     * The panel starts hidden; the close and open buttons switch it between the two states.
     */
    private fun initDotView() {
        showDotView(false)
        findViewById<ImageView>(R.id.iv_close_dot).setOnClickListenerNoRepeat {
            showDotView(false)
        }
        findViewById<ImageView>(R.id.iv_open_dot).setOnClickListenerNoRepeat {
            showDotView(true)
        }

    }

    /**
     * A hidden panel is made INVISIBLE rather than GONE, so it keeps its layout space. The empty
     * hint shows whenever successPageList is empty; with show false, the close button is GONE and
     * the open button is VISIBLE.
     */
    internal fun showDotView(show: Boolean = true) {
        if (show && findViewById<ConstraintLayout>(R.id.dotLL).visibility != View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.dotLL).visibility = View.VISIBLE
        } else if (!show && findViewById<ConstraintLayout>(R.id.dotLL).visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.dotLL).visibility = View.INVISIBLE
        }
        findViewById<View>(R.id.tv_empty_dot).visibility =
            if (successPageList.isEmpty()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iv_close_dot).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iv_open_dot).visibility = if (show) View.GONE else View.VISIBLE

    }
}
