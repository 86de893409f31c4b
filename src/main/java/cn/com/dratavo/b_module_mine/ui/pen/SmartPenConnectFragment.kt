/*
 * Shows a screen that finds nearby smart-pen Bluetooth devices, lists them, and opens a detail
 * screen for the one the user taps. initView reads the "fromswitch" argument to pick the tip
 * layout, then wires the list and the click handlers; initData builds the LoadSir state holder
 * and, when "fromswitch" is set, starts a scan at once. startScan asks for location permission and
 * then hands discovery to BluetoothReceiverHelper. Results come back through
 * eventViewModel.foundDeviceList, which createObserver copies into bluetoothList before updateUI
 * switches the list state. loadservice is shared by startScan and updateUI, so initLoadSir must
 * run before either of them.
 */
package cn.com.dratavo.b_module_mine.ui.pen

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.reInitLoadsir
import cn.com.dratavo.a_common.app.ext.setNbOnItemClickListener
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.receiver.BluetoothReceiverHelper
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.adapter.DeviceAdapter
import cn.com.dratavo.b_module_mine.ui.pen.callback.EmptyPenCallback
import cn.com.dratavo.b_module_mine.ui.pen.callback.ErrorPenCallback
import cn.com.dratavo.b_module_mine.ui.pen.callback.LoadingPenCallback
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack
import cn.com.dratavo.permission_proxy_lib.proxy.PermissionProxyIml

import com.blankj.utilcode.util.ToastUtils
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadService

import java.util.ArrayList

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * Same string as the key under which the tapped device is put into the navigation bundle.
 */
const val BLUETOOTH_DEVICE="bluetoothDevice"

class SmartPenConnectFragment : BaseFragment<BaseViewModel>() {
    /**
     * Rebuilt on every foundDeviceList emission; null until the first emission arrives.
     */
    private var bluetoothList: ArrayList<BluetoothDevice>? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * COUNT_TIME / INTERVAL gives 5000 / 1000 = 5 ticks for the countdown.
     */
    private val INTERVAL: Long = 1000
    private val COUNT_TIME = 5000.toLong()
    private val TAG = "SmartPenConnectFragment"
    private var isFromSwitchFragment = false
    /**
     * Lazy, so it is first built when initView attaches it, after mActivity is available.
     */
    private val mDeviceAdapter by lazy { DeviceAdapter(mActivity, arrayListOf()) }

    override fun layoutId() = R.layout.fragment_smart_pen_connect

    override fun initView(savedInstanceState: Bundle?) {
        // A missing key reads as false, and null arguments skip the block, so the flag stays
        // false.
        arguments?.getBoolean("fromswitch")?.apply {
            isFromSwitchFragment = this
        }
        // Coming from the switch screen, the tips are hidden because a scan starts at once in
        // initData.
        if (isFromSwitchFragment) {
            requireView().findViewById<TextView>(R.id.tv_tip_pen_1).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.img_tip_1).visibility = View.GONE
        } else {
            initTip()
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.pen_title)
        requireView().findViewById<RecyclerView>(R.id.recycler_mine_pen).adapter =
            mDeviceAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_mine_pen).layoutManager =
            LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        //RecyclerViewAdapter添加点击事件
        addListener()
    }

    override fun initData() {
        //初始化LoadSir管理器
        initLoadSir()
        // 如果从小班成员那边过来，就直接开启扫描
        if (isFromSwitchFragment) {
            startScan()
        }
    }

    private fun addListener() {
        // The adapter item is cast to BluetoothDevice and passed as a Parcelable, tagged with from
        // = "connect".
        mDeviceAdapter?.setNbOnItemClickListener { adapter, _, position ->
            val device = adapter.getItem(position) as BluetoothDevice
            nav(
                R.id.action_smartPenConnectFragment_to_smartPenDetailFragment,
                Bundle().apply {
                    putString("from", "connect")
                    putParcelable("bluetoothDevice", device)
                }
            )
        }
        // One handler serves both views and picks the action by comparing the clicked view with
        // each looked-up view.
        arrayOf<View>(
            requireView().findViewById<TextView>(R.id.tv_start_scan),
            requireView().findViewById<FrameLayout>(R.id.app_common_back),
        ).setOnclickNoRepeat {
            when (it) {
                requireView().findViewById<FrameLayout>(R.id.app_common_back) -> {
                    //返回
                    navUp()
                }

                requireView().findViewById<TextView>(R.id.tv_start_scan) -> {
                    //开始找设备
                    startScan()
                }
            }
        }
    }

    //初始化LoadSir管理器
    private fun initLoadSir() =
        requireView().findViewById<RecyclerView>(R.id.recycler_mine_pen).reInitLoadsir(
            EmptyPenCallback(),
            LoadingPenCallback(),
            ErrorPenCallback()
        ) {
            //点击重试
        }.run {
            // Stored on the base-class field so that startScan and updateUI can switch states
            // later.
            loadservice = this
        }

    override fun createObserver() {
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed.
        eventViewModel.foundDeviceList.observe(
            viewLifecycleOwner,
            Observer {
                // Each emission replaces the list contents instead of appending, so devices
                // missing from the newest result disappear.
                if (bluetoothList == null) {
                    bluetoothList = ArrayList()
                } else {
                    bluetoothList?.clear()
                }
                // 将新的搜索结果添加到列表中
                bluetoothList?.addAll(it)
                Log.e(TAG, "it:$it")
                Log.e(TAG, "bluetoothList:$bluetoothList")
                // Runs even for an empty result, which shows the empty state and re-enables the
                // scan button.
                updateUI()
            })
    }

    // 提示文字中倒数第4、3个字符标为绿色，其余为灰色
    private fun initTip() {
        // Assumes the text has at least four characters; with fewer, the computed span ends go
        // negative and setSpan rejects them.
        val str = requireView().findViewById<TextView>(R.id.tv_tip_pen_1).text
        val spannableString = SpannableString(str)

        val colorGray: Int = ContextCompat.getColor(mActivity!!, R.color.color_333)
        // For a 10-character tip: gray covers 0–6, green covers 6–8 (fourth- and third-to-last),
        // gray again covers 8–10.
        spannableString.setSpan(
            ForegroundColorSpan(colorGray),
            0,
            str.length - 4,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val colorGreen: Int = ContextCompat.getColor(mActivity!!, R.color.color_25a51b)
        spannableString.setSpan(
            ForegroundColorSpan(colorGreen),
            str.length - 4,
            str.length - 2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val colorGray2: Int = ContextCompat.getColor(mActivity!!, R.color.color_333)
        spannableString.setSpan(
            ForegroundColorSpan(colorGray2),
            str.length - 2,
            str.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tv_tip_pen_1).text = spannableString
    }

    private lateinit var mBluetoothAdapter: BluetoothAdapter

    /**
     * Location permission is requested first because Bluetooth discovery on Android needs it; the
     * UI changes only once the outcome is known.
     */
    private fun startScan() {
        mActivity?.apply {
            // Views are looked up through the activity rather than the fragment view, so they must
            // be in the activity's current view tree.
            let { act ->
                PermissionProxyIml.getInstance().requestLocation(act, object :
                    IPermissionCallBack {
                    override fun onGranted(info: List<String>) {
                        // Disables the button and shows scanning text; updateUI later re-enables
                        // it when a result list arrives.
                        act.findViewById<TextView>(R.id.tv_start_scan).text = getString(R.string.tip_pen_scaning)
                        act.findViewById<TextView>(R.id.tv_start_scan).isEnabled = false
                        act.findViewById<TextView>(R.id.tv_tip_pen_1).visibility = View.GONE
                        act.findViewById<ImageView>(R.id.img_tip_1).visibility = View.GONE
                        act.findViewById<RelativeLayout>(R.id.roor_recy).visibility = View.VISIBLE
                        // The first callback shows a no-Bluetooth toast; the second switches the
                        // list to the loading state.
                        BluetoothReceiverHelper.INSTANCE.startScan({
                            ToastUtils.showShort(R.string.tip_pen_no_bluetooth)
                        }, {
                            loadservice.showCallback(LoadingPenCallback::class.java)
                        })
                    }

                    // Restores the idle layout: button enabled with scan-again text, tips visible,
                    // list hidden, empty state shown.
                    override fun onDenied(info: List<String>) {
                        act.findViewById<TextView>(R.id.tv_start_scan).text =
                            getString(R.string.tip_pen_scan_again)
                        act.findViewById<TextView>(R.id.tv_start_scan).isEnabled = true
                        act.findViewById<TextView>(R.id.tv_tip_pen_1).visibility = View.VISIBLE
                        act.findViewById<ImageView>(R.id.img_tip_1).visibility = View.VISIBLE
                        act.findViewById<RelativeLayout>(R.id.roor_recy).visibility = View.GONE
                        loadservice.showCallback(EmptyPenCallback::class.java)
                        showToast(R.string.tip_pen_3)
                    }

                })
            }
        }
    }

    /**
     * Counts down five one-second ticks, then calls cancelDiscovery on mBluetoothAdapter in
     * onFinish; count only feeds the log lines.
     */
    private fun startCountDown() {
        var count = COUNT_TIME / INTERVAL
        countDownTimer = object : CountDownTimer(COUNT_TIME, INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                count--
                Log.e("BluetoothReceiver", "count----$count")
            }

            override fun onFinish() {
                //停止扫描
                mBluetoothAdapter.cancelDiscovery()
                Log.e("BluetoothReceiver", "停止命令count----$count")
            }
        }.start()
    }

    private fun updateUI() {
        // Covers both a list that was never created and an empty result.
        if (bluetoothList.isNullOrEmpty()) {
            loadservice.showCallback(EmptyPenCallback::class.java)
        } else {
            loadservice.showCallback(SuccessCallback::class.java)
            //列表设置数据
            mDeviceAdapter.setList(bluetoothList)
            //刷新ui
            mDeviceAdapter.notifyDataSetChanged()
        }
        // Runs on both branches, so the user can scan again after any result, empty or not.
        requireView().findViewById<TextView>(R.id.tv_start_scan)?.isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_start_scan)?.text = getString(R.string.tip_pen_scan_again)
    }

    override fun onDestroy() {
        // Clears the stored timer reference before the base class tears down.
        countDownTimer = null
        super.onDestroy()
    }

}
