/*
 * Abstract base Activity whose subclasses get shared screen setup. On creation it can close a page
 * the system restored, styles the status bar and starts listening for pen upload status.
 * Subclasses supply the layout and view setup, and can opt into a title bar, a class-live
 * shortcut, a LoadSir page state holder, a loading dialog and low-battery alerts. LiveBus
 * observers registered with observeForever are recorded in observerMap and removed in onDestroy,
 * while lifecycle-bound observers need no cleanup. Dialogs and the sound player are released in
 * onPause and onDestroy.
 */
package cn.com.dratavo.a_common.ui.base

import android.content.Context
import android.content.Intent
import android.media.AsyncPlayer
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.text.SpannableStringBuilder
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.easyfloat.floatingview.PenUploadView
import cn.com.dratavo.a_common.app.event.AppViewModel
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.TitleBar
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.app.widget.dialog.LoadingDialog
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import cn.com.dratavo.a_common.dmpen.data.PenInfo
import com.baidu.mobstat.StatService
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.UriUtils
import com.jaeger.library.StatusBarUtil
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.dratavo.socketmodule.util.SocketLogUtils
import java.util.HashMap
import me.hgj.jetpackmvvm.base.BaseApp
import me.hgj.jetpackmvvm.base.activity.BaseVmActivity
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

abstract class BaseActivity<VM: BaseViewModel> : BaseVmActivity<VM>() {
    /**
     * Created on the first showLoading call and reused after that; later calls only pass a new
     * message to show.
     */
    private var dialog: LoadingDialog? = null
    /**
     * Non-null while a low-battery dialog exists, which stops a second one from being built. The
     * confirm button, onPause and onDestroy clear it.
     */
    private var batteryDialog: CommonDialog? = null
    /**
     * Created on the first alert and reused for every later sound; onDestroy stops it.
     */
    private var batteryAsyncPlay: AsyncPlayer? = null
    /**
     * Maps each LiveBus key to its observeForever observer so onDestroy can remove it. There is
     * one entry per key, and a later registration for the same key replaces the stored observer.
     */
    private var observerMap: MutableMap<String, Observer<*>>? = null
    /**
     * Only initLoadSir sets this; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var loadservice: LoadService<Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        // This check runs before super.onCreate. finish() only marks the Activity to close, so the
        // rest of onCreate still runs.
        checkAppHasRecycled(savedInstanceState)
        super.onCreate(savedInstanceState)
        //统一沉浸式状态栏
        initStatusBar()
        //注册笔画书写上传提示
        obPenUpload()
    }

    /**
     * 检查是否被系统回收了App(如：资源紧张或系统睡眠超时)
     * 如果被系统回收，除MainActivity和LoginFragmentActivity外直接关闭当前页面
     */
    private fun checkAppHasRecycled(savedInstanceState: Bundle?) {
        // A non-null bundle means the system is recreating this Activity after killing it. A first
        // launch passes null and is left alone.
        if (savedInstanceState != null) {  //savedInstanceState != null，表示页面被回收过
            try {
                val clazzName = componentName.className
                // Pages are matched by class-name suffix: a name ending in .MainActivity stays
                // open, while any other restored page is closed.
                if (!clazzName.endsWith(".MainActivity") && !clazzName.endsWith(".LoginFragmentActivity")) {
                    SocketLogUtils.log("App被系统回收后【$clazzName】")
                    finish();
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    abstract override fun layoutId(): Int
    abstract override fun initView(savedInstanceState: Bundle?)
    override fun createObserver() {}

    /**
     * 初始化整个Activity状态栏方法
     * @param darkColor Boolean   true-状态栏黑色，false-状态栏白色
     */
    fun initStatusBar(darkColor: Boolean = false) {
        val activity = this
        //状态栏白色
        StatusBarUtil.setColor(activity, resources.getColor(R.color.white), 0)
        //Android6.0及以上--设置状态栏黑色字体
        if (Build.VERSION.SDK_INT >= 23) {
            setTheme(R.style.whiteTheme)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            StatusBarUtil.setLightMode(activity)
        }
        // Dark mode runs after the light setup and overrides it. The colour turns black, and on
        // API 23+ the visibility flags are replaced by LAYOUT_STABLE, which drops the
        // light-status-bar flag.
        if (darkColor) { //状态栏黑色
            StatusBarUtil.setColor(activity, resources.getColor(R.color.black), 0)
            if (Build.VERSION.SDK_INT >= 23) {
                setTheme(R.style.blackTheme)
                StatusBarUtil.setDarkMode(activity)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            } else {
                StatusBarUtil.setDarkMode(activity)
            }
        }
    }
    open fun initFakeStatusView(fakeStatusBar: View){
        //将占位状态栏的高度调整为系统状态栏高度
        try {
            // The platform dimen is looked up by name. If it is absent the id is 0,
            // getDimensionPixelSize throws, and the catch leaves the view unchanged.
            val statusBarHeightRes = mActivity.resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight = mActivity.resources.getDimensionPixelSize(statusBarHeightRes)

            val statusBarViewLayoutParams = fakeStatusBar.layoutParams
            // Only a positive fixed height is replaced, so wrap_content (-2), match_parent (-1)
            // and 0 stay as they are. For example, a 20px placeholder on a 24px status bar becomes
            // 24px.
            if (statusBarViewLayoutParams.height > 0 && statusBarViewLayoutParams.height != statusBarHeight) {
                statusBarViewLayoutParams.height = statusBarHeight
                fakeStatusBar.layoutParams = statusBarViewLayoutParams
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 初始化整个Activity标题栏
     */
    fun initTitleBar(titleStr: String? = "", darkColor: Boolean = false) : TitleBar {
        // The layout must contain a TitleBar with id include_top, because titleBar is used below
        // without a null check.
        val titleBar = findViewById<TitleBar>(R.id.include_top)
        // A null or empty title keeps whatever title the layout already has.
        titleStr?.let { if(it.length > 0) titleBar.setTitle(it) }
        titleBar.ivReturn.setOnClickListenerNoRepeat {
            finish()
        }
        // setColorMode is called only for dark mode; with false the bar is left untouched.
        if(darkColor){ //黑色背景白色字体
            titleBar.setColorMode(darkColor)
        }
        obClassLive(titleBar.findViewById<View>(R.id.ll_class_live))
        return titleBar
    }

    fun obClassLive(classLiveView: View?) {
        updateClassLive(classLiveView)
        // observe(this) ties this subscription to the Activity lifecycle, so it needs no entry in
        // observerMap. Only true triggers a refresh; false and null are ignored.
        LiveBus.get().subscribe("class_live_status_refer", Boolean::class.java).observe(this, Observer {
            if(it == true)
                updateClassLive(classLiveView)
        })
    }

    private fun updateClassLive(classLiveView: View?) {
        if(classLiveView == null) return;
        try {
            // The shortcut shows only when a class record exists and the current screen is not the
            // live class room itself.
            if (ENV.classRecord != null && !ENV.isClassLiveRoom()) { //进行中的课程，并且不同时存在与同一个界面中
                classLiveView.visibility = View.VISIBLE
                classLiveView.setOnClickListenerNoRepeat {
                    it.context.startActivity(Intent(it.context, LiveWebViewActivity::class.java))
                }
            } else {
                classLiveView.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun obPenUpload() {
        // Registering through registerObserveForever keeps this observer receiving values while
        // the page is in the background, until onDestroy removes it.
        registerObserveForever("class_live_pen_upload_status", Observer<Int?> {
            if (it != null) {
                updateFloatBall(it)
            }
        })
    }
    private fun updateFloatBall(type:Int) {
        // If a layout has no penUploadView, this returns null and the status update is dropped.
        val penUploadView = findViewById<PenUploadView>(R.id.penUploadView)
        penUploadView?.let {
            it.updateStatus(type)
        }
    }

    /**
     * 打开等待框
     */
    override fun showLoading(message: String) {
        // Only the first message goes to the constructor, so the message is passed to show again
        // on every call.
        if (dialog == null)
            dialog = LoadingDialog(mActivity, message)
        dialog?.show(message)
    }

    override fun dismissLoading() {
        dialog?.dismiss()
    }

    /**
     * The empty state shows emptyStr, which defaults to an empty string. The loading and error
     * states use their callbacks' own content.
     */
    protected fun initLoadSir(target: Any, emptyStr: String = ""){
        loadservice = LoadSir.Builder()
            .addCallback(EmptyCallback(emptyStr))
            .addCallback(LoadingCallback())
            .addCallback(ErrorCallback())
            .build()
            .register(target)
    }

    /**
     * 吐司
     */

    fun showToast(msg: String) {
        // An empty message is dropped, so no blank toast appears.
        if (msg=="") return
        ToastUtil.showShort(msg)
    }
    fun showToast(stringIdRes: Int) {
        showToast(getString(stringIdRes))
    }

    /**
     * Activity 跳转
     */
    open fun navActivity(toActivity: Class<out AppCompatActivity>, bundle:Bundle? = null) {
        // Extras are copied only when a bundle is given; otherwise a plain Intent is started.
        startActivity(Intent(this, toActivity).apply { bundle?.let { putExtras(it) } })
    }

    /**
     * Activity 返回
     */
    fun navUp() {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // StatService calls are made only when the ENV.baiduStatService switch is on, and they are
        // paired between onResume and onPause.
        if (ENV.baiduStatService) {
            StatService.onResume(this)
        }
    }

    override fun onPause() {
        super.onPause()
        if (ENV.baiduStatService) {
            StatService.onPause(this)
        }
        // The battery dialog is dropped whenever the page leaves the foreground, so the next alert
        // builds a fresh one.
        batteryDialog?.let {
            it.dismiss()
        }
        batteryDialog = null
    }

    @Suppress("UNCHECKED_CAST")
    override fun onDestroy() {
        super.onDestroy()
        dialog?.let {
            it.dismiss()
        }
        dialog = null
        batteryDialog?.let {
            it.dismiss()
        }
        batteryDialog = null
        batteryAsyncPlay?.let {
            it.stop()
        }
        // Each observeForever observer is removed from the LiveBus subscription for its key;
        // without this step it would keep referencing the destroyed Activity. iterator.remove
        // empties the map during the loop without a ConcurrentModificationException.
        observerMap?.let {
            if(it.isNotEmpty()) {
                val iterator = it.entries.iterator()
                while(iterator.hasNext()) {
                    val item = iterator.next()
                    LiveBus.get().subscribe(item.key, Any::class.java).removeObserver(item.value as Observer<Any>)
                    iterator.remove()
                }
            }
        }
    }

    /**
     * 注册常驻liveDataBus
     */
    @Suppress("UNCHECKED_CAST")
    protected open fun registerObserveForever(liveBusKey: String,  observer: Observer<*>) {
        // The map is created only on the first registration.
        observerMap ?: let {
            observerMap = HashMap()
        }
        // The cast to Observer<Any> lets one subscription type carry any value. The observer's
        // declared type must match the values posted to that key.
        LiveBus.get().subscribe(liveBusKey, Any::class.java).observeForever(observer as Observer<Any>)
        observerMap?.put(liveBusKey, observer)
    }

    /**
     * 注册退出Activity的liveDataBus
     */
    protected open fun registerCloseObserver(liveBusKey: String) {
        registerObserveForever(liveBusKey, Observer<Boolean> {
            // Posting true to the key finishes this page; false does nothing.
            if(it) {
                finish()
            }
        })
    }

    /**
     * 低电显示提醒
     * */

    fun showBatteryDialog4TopActivity(penInfo: PenInfo?) {
        penInfo?.let {
            // Branches are tried in order, so a value of 1 matches here and the next branch
            // effectively covers 2..5. Values below 0 or above 100 do nothing.
            if(it.battery in 0..1) { //关机
                showBatteryDialog(it.battery, getString(R.string.tip_battery_shut_down_title))
                CacheUtil.saveBatteryTip20(false)
            } else if(it.battery in 1..5) { //2-5%低电
                showBatteryDialog(it.battery, getString(R.string.tip_battery_low_title))
                CacheUtil.saveBatteryTip20(false)
            } else if(it.battery in 6..20) { //6-20%低电
                if(!CacheUtil.getBatteryTip20()) {
                    showBatteryDialog(it.battery, getString(R.string.tip_battery_low_title))
                    CacheUtil.saveBatteryTip20(true)
                }
            } else if(it.battery in 21..100) { //21-100%
                CacheUtil.saveBatteryTip20(false)
            }
        }
    }

    private fun showBatteryDialog(battery: Int, textTitle:CharSequence) {
        //播放声音
        try {
            // Sound and vibration run on every call, even while a dialog is on screen. Only the
            // dialog is limited to one, by the check further down.
            if(batteryAsyncPlay == null)
                batteryAsyncPlay = AsyncPlayer("Homework")
            batteryAsyncPlay?.let {
                // The raw/battery sound plays once, not looped, on the music stream.
                it.play(mActivity, UriUtils.res2Uri("raw/battery"), false, AudioManager.STREAM_MUSIC)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //振动
        try {
            // The device vibrates for 500 ms. Failures, such as a missing permission, are caught
            // and logged.
            val vibrate = this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            //震动500ms
            vibrate.vibrate(500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if(batteryDialog != null) return
        val title: SpannableStringBuilder = SpanUtils()
                .appendImage(R.mipmap.ic_low_power)
                .append(textTitle)
                .setForegroundColor(ContextCompat.getColor(mActivity, R.color.color_fff47474))
                .create()
        // For a battery level of 4, the text reads the first tip in grey, then a red "4%", then
        // the second tip in grey.
        val content: SpannableStringBuilder = SpanUtils() //提示文字 | 电量百分比 | 提示文字
                .append(getString(R.string.tip_battery_content1))
                .setForegroundColor(ContextCompat.getColor(mActivity, R.color.color_666))
                .append("$battery%")
                .setForegroundColor(ContextCompat.getColor(mActivity, R.color.color_fff47474))
                .append(getString(R.string.tip_battery_content2))
                .setForegroundColor(ContextCompat.getColor(mActivity, R.color.color_666))
                .create()
        val builder: CommonDialog.Builder = CommonDialog.Builder(mActivity)
        builder.setTitle(title)
        builder.setContent(content)
        // Back and outside touches cannot close the dialog, so the confirm button is the only user
        // action that clears batteryDialog.
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)
        builder.setSingleButton(getString(R.string.confirm),
                object : CommonDialog.SingleClickListener {
                    override fun onClick(isSelector: Boolean) {
                        batteryDialog = null
                    }
                })
        batteryDialog = builder.createSingleButtonDialog()
        batteryDialog?.show()
    }

    /**
     * The view model is resolved on first access from the Application's appViewModelProvider, not
     * from this Activity. If the Application is not a BaseApp, that first access throws
     * NullPointerException.
     */
    val shareViewModel: AppViewModel by lazy {
        val app = application as? BaseApp
            ?: throw NullPointerException("你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法")
        app.appViewModelProvider[AppViewModel::class.java]
    }
}
