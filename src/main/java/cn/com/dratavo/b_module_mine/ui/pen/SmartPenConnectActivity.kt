/*
 * Walks the user through turning on Bluetooth, turning on location services and granting location
 * permission, then scans for smart pens and connects to the one the user taps.
 * startBlueBoothProcess leads to startGpsProcess, which leads to startScan; a detour through the
 * location settings screen comes back through onActivityResult. Scan results arrive on
 * bluetoothLiveData, are copied into bluetoothList and shown by updateUI4Result. Tapping a device
 * calls connectPen, and currentConnectResultLiveData either closes the screen or shows a failure
 * toast. The scan button's text and enabled state switch between the scanning and finished states.
 */
package cn.com.dratavo.b_module_mine.ui.pen

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.com.dratavo.a_common.app.ext.setNbOnItemClickListener
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.ui.base.BasePenCheckActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.adapter.DeviceAdapter
import cn.com.dratavo.b_module_mine.viewmodel.VMMine
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack
import cn.com.dratavo.permission_proxy_lib.proxy.PermissionProxyIml

import com.airbnb.lottie.LottieAnimationView
import com.dratavo.socketmodule.util.SocketLogUtils

import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

/**
 * 智能笔连接的Activity
 */
class SmartPenConnectActivity : BasePenCheckActivity<VMMine>() {

    companion object {
        /**
         * Callers pass autoScan to start the Bluetooth, location and scan chain as soon as the
         * screen opens; initView reads it back under the same "auto" key.
         */
        fun launch(context: Context, autoScan: Boolean = false) {
            val intent = Intent(context, SmartPenConnectActivity::class.java)
            intent.putExtra("auto", autoScan)
            context.startActivity(intent)
        }
    }

    /**
     * Matches the location settings screen's result to this activity in onActivityResult.
     */
    private val REQUEST_CODE_GPS = 1000

    /**
     * Holds the latest scan result; each emission replaces its whole contents.
     */
    private var bluetoothList: ArrayList<BluetoothDevice> = arrayListOf()

    /**
     * Starts empty and is filled through setList in updateUI4Result.
     */
    private val mDeviceAdapter by lazy {
        DeviceAdapter(mActivity, arrayListOf())
    }

    override fun layoutId(): Int {
        return R.layout.fragment_smart_pen_connect
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A restored instance is finished at once instead of being shown again.
        if (savedInstanceState != null) {
            // 页面被系统重建时直接关闭
            SocketLogUtils.log("---> recreate pen connect")
            finish()
        }
        // super.onCreate still runs in the restore case, because Android requires it even for an
        // activity that is finishing.
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(getString(R.string.pen_title))
        findViewById<RecyclerView>(R.id.recycler_mine_pen).adapter = mDeviceAdapter
        // 初始化ui
        showScanLogo(0)
        addListener()
        // 是否自动去打开蓝牙、GPS、并且进行扫描
        if (null != intent) {
            // The flag defaults to false, so a plain start waits for the user to tap the scan
            // button.
            if (intent.getBooleanExtra("auto", false)) {
                // 打开蓝牙
                startBlueBoothProcess()
            }
        }
    }

    override fun createObserver() {
        super.createObserver()
        // 扫描结果
        mViewModel.bluetoothLiveData.observe(mActivity) {
            // Clearing first makes the list equal to the latest result, with no devices left over
            // from earlier scans.
            bluetoothList.clear()
            bluetoothList.addAll(it)
            // 更新UI4Result
            updateUI4Result()
        }
        // 连接结果
        mViewModel.currentConnectResultLiveData.observe(mActivity) {
            // The loading dialog opened in connectPen is closed in both branches; on success the
            // screen closes.
            if (it) {
                dismissLoading()
                finish()
            } else {
                dismissLoading()
                ToastUtil.showShort(R.string.pen_connet_fail)
            }
        }
    }

    private fun addListener() {
        // 蓝牙列表点击
        mDeviceAdapter.setNbOnItemClickListener { adapter, _, position ->
            val device = adapter.getItem(position) as BluetoothDevice
            // Only the address is handed on; the view model does the connect.
            val address = device.address
            connectPen(address)
        }
        val view = findViewById<TextView>(R.id.tv_start_scan)
        view.setOnClickListenerNoRepeat {
            startBlueBoothProcess()
        }
        //蓝牙open
        findViewById<RelativeLayout>(R.id.rl_bluetooth).setOnClickListener {
            openBluetooth()
        }
        //蓝牙PERMISSION
        findViewById<RelativeLayout>(R.id.rl_bluetooth_permission).setOnClickListener {
            openBluetoothPermission()
        }
        //GPS open
        findViewById<RelativeLayout>(R.id.rl_local).setOnClickListener {
            openGPS()
        }
        //GPS PERMISSION
        findViewById<RelativeLayout>(R.id.rl_local_permission).setOnClickListener {
            openGPSPermission()
        }
    }

    private fun connectPen(address: String) {
        // 连接
        showLoading("连接中...")
        // The outcome comes back through currentConnectResultLiveData, not as a return value.
        mViewModel.toConnectPen(shareViewModel, address, false, false)
    }

    private fun startBlueBoothProcess() {
        // A null adapter means the device has no Bluetooth, which is handled in the else branch.
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (null != bluetoothAdapter) {
            if (!bluetoothAdapter.isEnabled) {
                // enable() only starts turning Bluetooth on and returns whether that request was
                // accepted, so the chain continues only when it returns true.
                val ret = bluetoothAdapter.enable()
                if (ret) {
                    // 用handler延迟检查
                    Handler(Looper.getMainLooper()).postDelayed({
                        // After the 2000 ms delay the status rows are refreshed so the Bluetooth
                        // row can show its new state before the location step.
                        checkAll()
                        startGpsProcess()
                    }, 2000)
                }
            } else {
                startGpsProcess()
            }
        } else {
            SocketLogUtils.log("智能笔页面，当前设备不支持蓝牙")
            ToastUtil.showShort(R.string.tip_pen_no_bluetooth)
        }
    }

    /**
     * 打开GPS的流程
     */
    private fun startGpsProcess() {
        // Scanning needs location services on; if they are off, the user is sent to the system
        // settings and the flow resumes in onActivityResult.
        if (!checkGPSEnable()) {
            // 跳转到GPS设置页面
            SocketLogUtils.log("智能笔页面，跳去开启GPS")
            val builder = CommonDialog.Builder(mActivity)
                .setContent("在使用过程中，本应用需要访问定位权限，用于发现附近智能笔设备")
                .setDoubleButton("取消", "立即设置", object : CommonDialog.DoubleClickListener {
                    override fun onLeftClick(isChecked: Boolean) {

                    }

                    override fun onRightClick(isChecked: Boolean) {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        // Started with REQUEST_CODE_GPS so that the return from settings reaches
                        // handlerRequestGPSResult.
                        mActivity.startActivityForResult(intent, REQUEST_CODE_GPS)
                    }
                })
                .createTwoButtonDialog()
            builder.show()
        } else {
            // GPS已打开，动态权限
            PermissionProxyIml.getInstance().requestLocation(
                mActivity, object : IPermissionCallBack {
                    // Scanning starts only after the location permission is granted.
                    override fun onGranted(info: List<String>) {
                        startScan()
                    }

                    override fun onDenied(info: List<String>) {
                        SocketLogUtils.log("智能笔页面，无定位权限")
                        showDialog4GPSPermissionDenied()
                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are only passed to the superclass.
        if (requestCode == REQUEST_CODE_GPS) {
            handlerRequestGPSResult()
        }
    }

    private fun handlerRequestGPSResult() {
        // 处理设置页返回结果
        if (checkGPSEnable()) {
            // Calling startGpsProcess again takes its else branch now, so the permission request
            // follows directly.
            startGpsProcess()
        } else {
            // 不能开始扫描，给一个Toast提示
            SocketLogUtils.log("智能笔页面，GSP未开启")
            ToastUtil.showShort("请确保手机GPS开启")
        }
    }

    private fun startScan() {
        // 开始扫描
        updateUI4Progress()
        // The results arrive later through bluetoothLiveData in createObserver.
        mViewModel.toScanBluetoothPen(mActivity)
    }

    // UI相关
    private fun showScanLogo(type: Int) {
        // type 0 默认 1 搜索  2 空
        findViewById<ImageView>(R.id.iv_scan_default).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.iv_scan_loading).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_scan_empty).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_scan_empty).visibility = View.INVISIBLE

        // All four views are hidden first, so exactly one state is shown; any type other than 0, 1
        // or 2 leaves them all hidden.
        when (type) {
            0 -> {
                findViewById<ImageView>(R.id.iv_scan_default).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<LottieAnimationView>(R.id.iv_scan_loading).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_scan_empty).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_scan_empty).visibility = View.VISIBLE
            }
        }
    }

    private fun updateUI4Progress() {
        showScanLogo(1)
        findViewById<RelativeLayout>(R.id.rl_result).visibility = View.INVISIBLE
        // The button is disabled while scanning so a second scan cannot start until
        // updateUI4Result enables it again.
        findViewById<TextView>(R.id.tv_start_scan).text = getString(R.string.tip_pen_scaning)
        findViewById<TextView>(R.id.tv_start_scan).setEnabled(false)
    }

    private fun updateUI4Result() {
        // With an empty result the adapter keeps its old items, but their container is hidden and
        // the empty art is shown.
        if (bluetoothList.isEmpty()) {
            showScanLogo(2)
            findViewById<RelativeLayout>(R.id.rl_result).visibility = View.INVISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_result).visibility = View.VISIBLE
            // The adapter is given the same list object that the observer refills on each result.
            mDeviceAdapter.setList(bluetoothList)
            mDeviceAdapter.notifyDataSetChanged()
        }
        // Both branches re-enable the button and change its label to scan again.
        findViewById<TextView>(R.id.tv_start_scan).text = getString(R.string.tip_pen_scan_again)
        findViewById<TextView>(R.id.tv_start_scan).setEnabled(true)
    }

    /**
     * Refreshes the four status rows (Bluetooth on, Bluetooth permission, location on, location
     * permission) from the checks that go with them.
     */
    override fun checkAll() {
        // 刷新各项状态
        setText(
            findViewById(R.id.tv_bluetooth),
            findViewById(R.id.iv_bluetooth),
            checkBluetoothEnable()
        )

        setText(
            findViewById(R.id.tv_bluetooth_permission),
            findViewById(R.id.iv_bluetooth_permission),
            checkBluetoothPermission()
        )
        setText(
            findViewById(R.id.tv_local),
            findViewById(R.id.iv_local),
            checkGPSEnable()
        )
        setText(
            findViewById(R.id.tv_local_permission),
            findViewById(R.id.iv_local_permission),
            checkGPSPermission()
        )

    }

    /*
    设置各个状态显示
     */
    fun setText(valueTv: TextView, arrowIv: ImageView, enable: Boolean) {
        // Each row shows the normal label and the first color resource when its check passes, and
        // the abnormal label and the second color resource when it fails.
        valueTv.text = if (enable) "正常" else "异常"
        valueTv.setTextColor(
            ContextCompat.getColor(
                mActivity,
                if (enable) R.color.color_38C3A1 else R.color.color_FF264D
            )
        )
        // The arrow shows only on failing rows, whose row click listeners in addListener open the
        // matching fix.
        arrowIv.visibility = if (enable) View.INVISIBLE else View.VISIBLE
    }

}
