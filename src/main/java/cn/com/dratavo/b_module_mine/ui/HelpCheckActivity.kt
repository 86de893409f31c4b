/*
 * Shows whether Bluetooth is on, Bluetooth permission is granted, location is on, location
 * permission is granted and a pen is connected, and lets the user tap a row to open the matching
 * setting or the pen connection dialog. It also offers three support routes: a feedback screen, a
 * call to the customer service phone of the cached user, and a WeChat customer service chat. The
 * WeChat route runs in order: regWx registers the API during initView, tryKeFu either reuses the
 * cached config or asks the view model for it, and the observer in createObserver caches the
 * answer and opens the chat.
 */
package cn.com.dratavo.b_module_mine.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.data.model.bean.FeedbackWxKfBean
import cn.com.dratavo.a_common.dmpen.dialog.PenDialogFragment
import cn.com.dratavo.a_common.dmpen.dialog.PenDialogHelper
import cn.com.dratavo.a_common.ui.base.BasePenCheckActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMHelp

import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

/*检测反馈*/
class HelpCheckActivity : BasePenCheckActivity<VMHelp>() {
    /**
     * Kept so onPause can dismiss the dialog; it stays null until the pen row is tapped while no
     * pen is connected.
     */
    private var penDialog: PenDialogFragment? = null

    private var wxApi: IWXAPI? = null
    /**
     * Filled by the observer after the first successful fetch, so later taps open the chat without
     * a new request.
     */
    private var wxKeFuConfig: FeedbackWxKfBean? = null
    /**
     * Used both to register with WeChat and as the argument of the config request.
     */
    private val appId = "YOUR_WX_APP_ID"

    override fun layoutId() = R.layout.fragment_help_check

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar("检测与反馈")

        findViewById<TextView>(R.id.tv_feedback).setOnClickListener {
            navActivity(HelpFeedbackActivity::class.java)
        }
        findViewById<TextView>(R.id.tv_kefu).setOnClickListenerNoRepeat {
            tryKeFu()
        }
        findViewById<TextView>(R.id.tv_tel).setOnClickListenerNoRepeat {
            // Does nothing when no user is cached or the user has no customer service phone.
            CacheUtil.getUser()?.customerServicePhone?.let {
                callTel(it)
            }
        }

        findViewById<RelativeLayout>(R.id.rl_bluetooth).setOnClickListener {
            openBluetooth()
        }

        findViewById<RelativeLayout>(R.id.rl_bluetooth_permission).setOnClickListener {
            openBluetoothPermission()
        }
        findViewById<RelativeLayout>(R.id.rl_local).setOnClickListener {
            openGPS()
        }
        findViewById<RelativeLayout>(R.id.rl_local_permission).setOnClickListener {
            openGPSPermission()
        }
        findViewById<RelativeLayout>(R.id.rl_pen_connect).setOnClickListener {
            // When a pen is already connected the tap does nothing.
            if (!checkPenConnect()) {
                penDialog = PenDialogHelper.showDialog(supportFragmentManager)
            }
        }

        //注册微信
        regWx()
    }


    override fun createObserver() {
        super.createObserver()
        registerCloseObserver("mine_close_help")
        // A null value counts as a failed request; a non-null one is cached and immediately opens
        // the chat, which completes the request started in tryKeFu.
        mViewModel.wxKeFuLiveData.observe(this) {
            if (it != null) {
                wxKeFuConfig = it
                toWxKeFu(it)
            } else {
                ToastUtil.showShort("请求在线客服失败")
            }
        }
    }

    override fun checkAll() {
        setText(
            findViewById<TextView>(R.id.tv_bluetooth),
            findViewById<ImageView>(R.id.iv_bluetooth),
            checkBluetoothEnable()
        )
        setText(
            findViewById<TextView>(R.id.tv_bluetooth_permission),
            findViewById<ImageView>(R.id.iv_bluetooth_permission),
            checkBluetoothPermission()
        )
        setText(
            findViewById<TextView>(R.id.tv_local),
            findViewById<ImageView>(R.id.iv_local),
            checkGPSEnable()
        )
        setText(
            findViewById<TextView>(R.id.tv_local_permission),
            findViewById<ImageView>(R.id.iv_local_permission),
            checkGPSPermission()
        )
        setText(
            findViewById<TextView>(R.id.tv_pen_connect),
            findViewById<ImageView>(R.id.iv_pen_connect),
            checkPenConnect()
        )
    }

    /**
     * For the normal case the arrow is INVISIBLE, not GONE, so it still takes its space and the
     * row layout does not shift between states.
     */
    fun setText(valueTv: TextView, arrowIv: ImageView, enable: Boolean) {
        if (enable) {
            valueTv.text = "正常"
            valueTv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_38C3A1))
            arrowIv.visibility = View.INVISIBLE
        } else {
            valueTv.text = "异常"
            valueTv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_FF264D))
            arrowIv.visibility = View.VISIBLE
        }
    }

    private fun regWx() {
        // toWxKeFu reads wxApi, so this must have run first; initView calls it last.
        wxApi = WXAPIFactory.createWXAPI(this, appId, true)
        wxApi?.registerApp(appId)
    }

    private fun tryKeFu() {
        // The return inside let exits tryKeFu, so the view model is only asked when nothing is
        // cached yet.
        wxKeFuConfig?.let {
            toWxKeFu(it)
            return
        }
        mViewModel.getWxKeFuConfig(appId)
    }

    private fun toWxKeFu(wxKeFuConfig: FeedbackWxKfBean) {
        try {
            // If wxApi is null the !! throws, and the catch below shows the open-failed toast.
            val supportApi: Int = wxApi?.getWXAppSupportAPI()!!
            // minimum WeChat API level that supports the customer service chat
            if (supportApi >= 671090490) {
                //打开微信
                val req = WXOpenCustomerServiceChat.Req()
                // Both values are passed on from the server config unchanged.
                req.corpId = wxKeFuConfig.corpId
                req.url = wxKeFuConfig.url
                wxApi?.sendReq(req)
            } else {
                ToastUtil.showShort("未安装微信或微信版本过低")
            }
        } catch (e: Exception) {
            ToastUtil.showShort("打开微信失败")
        }
    }

    /**
     * Nothing is dialled until the user confirms, and ACTION_DIAL only opens the dialer with the
     * number filled in rather than placing the call.
     */
    private fun callTel(phone: String) {
        CommonDialog.Builder(this)
            .setTitle("呼叫 $phone")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setDoubleButton(
                "取消",
                "确定",
                object : CommonDialog.DoubleClickListener {
                    override fun onLeftClick(selected: Boolean) {}

                    override fun onRightClick(selected: Boolean) {
                        val uri = Uri.parse("tel:" + phone)
                        val intent = Intent(Intent.ACTION_DIAL, uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                }
            )
            .create().show()
    }

    override fun onPause() {
        super.onPause()
        penDialog?.let {
            // Only a resumed dialog is dismissed, so a dialog that was never shown or has already
            // closed is left alone.
            if (it.isResumed) {
                it.dismiss()
            }
        }
    }
}
