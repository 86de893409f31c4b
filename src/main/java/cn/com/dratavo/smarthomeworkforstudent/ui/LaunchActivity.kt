/*
 * Shows the launch screen edge to edge, then routes the user onward. On the first run it shows a
 * protocol dialog; on later runs a two-second CountDownTimer opens MainActivity or
 * LoginFragmentActivity depending on CacheUtil.isLogin, and asks VMLaunch to refresh the cached
 * user when logged in. The timer is kept in a field so onDestroy can cancel it.
 */
package cn.com.dratavo.smarthomeworkforstudent.ui

import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.Window
import android.view.WindowManager
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.widget.dialog.ProtocolDialog
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.a_common.ui.base.WebViewActivity
import cn.com.dratavo.b_module_login.ui.fragment.LoginFragmentActivity
import cn.com.dratavo.b_module_main.ui.activity.MainActivity
import cn.com.dratavo.smarthomeworkforstudent.R
import com.dratavo.socketmodule.util.SocketLogUtils

/**
 * App入口页
 */
class LaunchActivity : BaseActivity<VMLaunch>() {


    // 延迟跳转的倒计时
    private var countDownTimer: CountDownTimer? = null

    override fun layoutId(): Int {
        return R.layout.activity_launch
    }

    /**
     * Window setup runs before super.onCreate because Window.requestFeature throws once content
     * has been added. On Android P and later the layout extends into short-edge display cutouts;
     * older releases get a titleless fullscreen window.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp: WindowManager.LayoutParams = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        } else {
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (CacheUtil.isFirst()) {
            showProtocolDialog()
        } else {
            startCountDown()
        }
    }

    /**
     * The four lambdas are, in order: user agreement, privacy policy, decline and accept.
     * Accepting clears the first-run flag so later launches skip to the countdown, and it goes to
     * login even if a session is cached.
     */
    private fun showProtocolDialog() {
        ProtocolDialog(
            this,
            {
                //打开用户协议
                WebViewActivity.launch(
                    this,
                    "用户协议",
                    "https://www.vendor.example/productcenter/homework_student/userAgreement.html"
                )
            },
            {
                //打开隐私政策
                WebViewActivity.launch(
                    this,
                    "隐私政策",
                    "https://www.vendor.example/productcenter/homework_student/privacyPolicy.html"
                )
            },
            {
                //不同意关闭app
                finish()
            },
            {
                //同意
                CacheUtil.setFirst(false)
                //已同意协议则进入登录界面
                navActivity(LoginFragmentActivity::class.java)
                finish()
            }
        ).show()
    }

    /**
     * The refresh is fired and not awaited. onFinish reads isLogin again, so if the refresh has
     * already logged the user out, the user is sent to login rather than MainActivity.
     */
    private fun startCountDown() {
        if (CacheUtil.isLogin()) {
            // 已登录情况需要更新用户信息
            mViewModel.updateUserInfo()
        }
        // 开启定时器
        countDownTimer = object : CountDownTimer(2000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                SocketLogUtils.log("---App启动---")
                if (CacheUtil.isLogin()) {
                    navActivity(MainActivity::class.java)
                } else {
                    navActivity(LoginFragmentActivity::class.java)
                }
                finish()
            }
        }

        // 开始计时
        countDownTimer?.start()
    }

    /**
     * Cancelling stops onFinish from navigating after the activity is gone, such as when the user
     * leaves within the two seconds.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 关闭定时器
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * After finishing, the window is forced out of the fullscreen flag set in onCreate.
     */
    override fun finish() {
        super.finish()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        )
    }
}
