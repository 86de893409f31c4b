/*
 * Shows the cached smart pen's connection state and battery, plus bluetooth and permission check
 * rows, and lets the user connect, disconnect, switch pens or re-read the battery. Pen data comes
 * from shareViewModel.penInfoLiveData and getCurrentPen, and connect attempts report back through
 * mViewModel.currentConnectResultLiveData. updateConnectResultUI redraws the whole status area,
 * and updateConnectTv runs the connecting spinner. The page closes itself when it is recreated
 * from saved state, when the cached mac is empty on resume, or when a true value arrives on the
 * LiveBus key "mine_close_pen_detail".
 */
package cn.com.dratavo.b_module_mine.ui.pen

import android.animation.ObjectAnimator
import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.dmpen.data.PenInfo
import cn.com.dratavo.a_common.ui.base.BasePenCheckActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMMine
import com.blankj.utilcode.util.SpanUtils
import com.dratavo.socketmodule.util.SocketLogUtils
import kotlinx.android.synthetic.main.fragment_smart_pen_detail.*
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * @description 页面说明：智能笔详情
 */
class SmartPenDetailActivity : BasePenCheckActivity<VMMine>() {

    override fun layoutId(): Int {
        return R.layout.fragment_smart_pen_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A non-null savedInstanceState means the system is restoring this page, and the page is
        // closed instead. finish() runs before super.onCreate, so the base class still completes
        // its setup on an activity that is already finishing.
        if (null != savedInstanceState) {
            SocketLogUtils.log("---> recreate pen detail")
            finish()
        }

        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(
            ""
        )
        findViewById<RelativeLayout>(R.id.rl_bluetooth).setOnClickListener {
            openBluetooth()
        }
        findViewById<RelativeLayout>(R.id.rl_bluetooth_permission).setOnClickListener {
            openBluetoothPermission()
        }
        //缓存的mac不为空则展示当前笔的状态，为空则跳转到选择笔页面
        if (!TextUtils.isEmpty(CacheUtil.getConnectMac())) {
            updateConnectResultUI(
                shareViewModel.getCurrentPen(),
                true
            )
        } else {
            SmartPenConnectActivity.launch(
                mActivity,
                false
            )
        }

        // One click handler covers all four views and dispatches by view identity, so tv_connect
        // and its background tv_connect_bg do the same thing.
        setOnclickNoRepeat(
            tv_connect,
            tv_switch_pen,
            tv_connect_bg,
            tv_reget_battery
        ) {
            if (it == tv_reget_battery) {
                mViewModel.updateUserInfo()
            } else if (it == tv_connect || it == tv_connect_bg) {
                onClickConnect()
            } else if (it == tv_switch_pen) {
                SmartPenConnectActivity.launch(
                    mActivity,
                    true
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        shareViewModel.pagePlayUrl.value = null
        // This also catches the return from the picker launched in initView when no pen was
        // chosen.
        if (TextUtils.isEmpty(CacheUtil.getConnectMac())) {
            finish()
        }
    }

    override fun createObserver() {
        // Later pen updates pass isFirst=false, so a disconnected pen is labelled "connect again"
        // rather than "connect".
        shareViewModel.penInfoLiveData.observe(mActivity) {
            updateConnectResultUI(
                it,
                false
            )
        }
        // Every result stops the spinner and re-enables the buttons first. On failure the label
        // and red tip are set afterwards, because updateConnectTv(false) leaves the text
        // untouched. Success only returns the tip to grey.
        mViewModel.currentConnectResultLiveData.observe(mActivity) {
            updateConnectTv(false)
            if (it) {
                tv_tip.setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.color_b2b2b2
                    )
                )

            } else {
                tv_connect.text = getString(R.string.pen_connet_again)
                tv_tip.setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.color_ffff4343
                    )
                )
                ToastUtil.showShort(R.string.pen_connet_fail)
            }
        }
        LiveBus.get().subscribe(
            "mine_close_pen_detail",
            Boolean::class.java
        )
            .observe(
                this
            ) {
                // The subscription is typed Boolean but may deliver null, so only an explicit true
                // closes the page.
                if (it == true) {
                    finish()
                }
            }
    }

    /**
     * A null default adapter means the device has no bluetooth. If bluetooth is off, enable() is
     * requested. Only when that request is accepted does the code wait 2000 ms, then refresh the
     * check rows and connect. A rejected request does nothing further.
     */
    private fun onClickConnect() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        //本机蓝牙可用
        if (adapter != null) {
            //蓝牙未开启，会自动启动
            if (!adapter.isEnabled) {
                val result = adapter.enable()
                if (result) {
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            checkAll()
                            connectMac()
                        },
                        2000L
                    )
                }
            } else {
                connectMac()
            }
        } else {
            SocketLogUtils.log("智能笔页面，当前设备不支持蓝牙")
            ToastUtil.showShort(R.string.tip_pen_no_bluetooth)
        }
    }

    /**
     * The button toggles. A connected pen is disconnected in both view models. Otherwise the
     * spinner starts and a connect is requested for the pen's mac, with the GPS flag true only
     * when GPS permission is granted and GPS is on.
     */
    private fun connectMac() {
        val curPen = shareViewModel.getCurrentPen()
        if (curPen.isConnected()) {
            //点击是断开连接
            shareViewModel.disconnectPen()
            mViewModel.toDisconnectPen()
        } else {
            updateConnectTv(true)
            curPen.mac?.let {
                mViewModel.toConnectPen(
                    shareViewModel,
                    it,
                    checkGPSPermission() && checkGPSEnable(),
                    false
                )
            }
        }
    }

    /**
     * Sets the title to the pen's mac, then fills the image, status text, dot, tip and button
     * label from isConnected(). For example, a connected pen reporting battery -2 shows "--" in
     * grey and makes tv_reget_battery visible. updateConnectTv runs last, so when connectStatus is
     * 1 its "connecting" label replaces the label set above.
     */
    private fun updateConnectResultUI(
        penInfo: PenInfo,
        isFirst: Boolean
    ) {
        initTitleBar(
            penInfo.mac
        )
        if (penInfo.isConnected()) {
            iv_pen.setImageResource(R.mipmap.mine_pen_connect)
            tv_connect_status.text = getString(R.string.pen_connet_yes)
            tv_connect_status.setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.color_333
                )
            )
            view_connect_status.setBackgroundResource(R.drawable.shape_circle_green)
            tv_tip.visibility = View.INVISIBLE
            tv_connect.text = getString(R.string.pen_connet_not)
        } else {
            iv_pen.setImageResource(R.mipmap.mine_pen_unconnect)
            tv_connect_status.text = getString(R.string.pen_connet_no)
            tv_connect_status.setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.color_ccc
                )
            )
            view_connect_status.setBackgroundResource(R.drawable.shape_circle_ccc)
            tv_tip.visibility = View.VISIBLE
            tv_connect.text = getString(if (isFirst) R.string.pen_connet else R.string.pen_connet_again)
        }
        updateBatterySpaceTv(
            tv_electric,
            tv_electric_tip,
            penInfo.battery
        )
        tv_reget_battery.visibility = if (penInfo.isConnected() && penInfo.battery == -2) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        updateConnectTv(penInfo.connectStatus == 1)
    }

    private fun updateBatterySpaceTv(
        textView: TextView,
        tipTv: TextView,
        space: Int
    ) {
        // Any negative value renders "--", with both the value and the tip in grey.
        if (space < 0) {
            tipTv.setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.color_ccc
                )
            )
            textView.text = "--"
            textView.setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.color_ccc
                )
            )
            return
        }

        tipTv.setTextColor(
            ContextCompat.getColor(
                mActivity,
                R.color.color_666
            )
        )

        // For space 85, this builds "85" in color_333 followed by a smaller "%" in color_666 at
        // sp_12.
        val builder = SpanUtils.with(textView)
        builder.append(
            space.toString()
        )
            .setForegroundColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.color_333
                )
            )
        builder.append("%").setForegroundColor(
            ContextCompat.getColor(
                mActivity,
                R.color.color_666
            )
        ).setFontSize(
            resources.getDimension(R.dimen.sp_12)
                .toInt()
        )
        builder.create()
    }

    /**
     * Created lazily on the first connecting state and reused, so start and cancel always act on
     * the same animator.
     */
    private var objectAnimator: ObjectAnimator? = null

    /**
     * 更新连接按钮及连接中动画的状态
     */
    private fun updateConnectTv(connecting: Boolean) {
        if (connecting) {
            //连接中
            tv_connect.isEnabled = false
            tv_connect_bg.isEnabled = false
            tv_connect.text = getString(R.string.pen_conneting)
            // One full turn every 1000 ms at constant speed, repeated 10000 times.
            if (objectAnimator == null) {
                objectAnimator = ObjectAnimator.ofFloat(
                    img_progressbar,
                    "rotation",
                    0f,
                    360f
                )
                objectAnimator?.setDuration(1000)?.interpolator = LinearInterpolator()
                objectAnimator?.repeatCount = 10000
            }
            objectAnimator?.start()
            img_progressbar?.visibility = View.VISIBLE
        } else {
            // This branch does not touch tv_connect's text, so callers set the final label
            // themselves.
            tv_connect_bg.isEnabled = true
            tv_connect.isEnabled = true
            objectAnimator?.cancel()
            img_progressbar?.visibility = View.INVISIBLE
        }
    }

    /**
     * Refreshes the bluetooth-enabled and bluetooth-permission rows. onClickConnect also calls it
     * after turning bluetooth on.
     */
    override fun checkAll() {
        setText(
            tv_bluetooth,
            iv_bluetooth,
            checkBluetoothEnable()
        )
        setText(
            tv_bluetooth_permission,
            iv_bluetooth_permission,
            checkBluetoothPermission()
        )
    }

    /**
     * Shows "正常" in green-toned color_38C3A1 when the check passes, and "异常" in color_FF264D
     * otherwise. The arrow is visible only on a failing row, whose click listener leads to
     * enabling bluetooth or granting permission.
     */
    fun setText(
        valueTv: TextView,
        arrowIv: ImageView,
        enable: Boolean
    ) {
        valueTv.text = if (enable) "正常" else "异常"
        valueTv.setTextColor(
            ContextCompat.getColor(
                mActivity,
                if (enable) R.color.color_38C3A1 else R.color.color_FF264D
            )
        )
        arrowIv.visibility = if (enable) View.INVISIBLE else View.VISIBLE
    }

}
