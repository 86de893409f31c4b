/*
 * Abstract base for smart-pen screens that checks whether Bluetooth is on and permitted, whether
 * location permission is held and whether location services are on, and leaves what to do with the
 * results to subclasses through checkAll. Each check method only queries state. Each open method
 * returns early when its check already passes, otherwise asks the system or the user, and calls
 * checkAll again once the outcome can be known. checkAll also runs on every onResume and each time
 * the window regains focus after losing it. windowHasFocus is the only state, shared between those
 * focus callbacks.
 */
package cn.com.dratavo.a_common.ui.base

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.dmpen.utils.JumpPermissionManagement
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack
import cn.com.dratavo.permission_proxy_lib.proxy.PermissionProxyIml
import com.blankj.utilcode.util.ToastUtils
import com.dratavo.socketmodule.util.SocketLogUtils
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * 检查智能笔体系所需的权限(Activity版，与 BasePenCheckDialogFragment 相同)
 */
abstract class BasePenCheckActivity<VM : BaseViewModel> : BaseActivity<VM>() {

    /**
     * 窗口是否有焦点
     */
    var windowHasFocus = true

    override fun onResume() {
        super.onResume()
        // Running the checks on each resume picks up changes made on the location settings page
        // opened by openGPS, or anywhere else while the activity was in the background.
        checkAll()
    }

    /**
     * 没焦点 -> 有焦点(如系统权限框、蓝牙开启框关闭后) 重新判断
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only a change from no focus to focus triggers the checks. For example, a system
        // permission dialog takes focus (false) and closing it returns focus (true), so checkAll
        // runs once; repeated true callbacks do nothing.
        if (!windowHasFocus && hasFocus) {
            checkAll()
        }
        // Stored after the comparison so the next callback compares against this value.
        windowHasFocus = hasFocus
    }

    /************************************** 蓝牙权限相关方法 ****************************************/

    /**
     * 检查蓝牙是否开启
     */
    fun checkBluetoothEnable(): Boolean {
        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        // A null adapter, meaning the device has no Bluetooth, reads as not enabled because null
        // == true is false.
        return defaultAdapter?.isEnabled == true
    }

    /**
     * 主动打开蓝牙
     */
    fun openBluetooth() {
        if (checkBluetoothEnable()) return
        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        if (defaultAdapter != null) {
            // A true result from enable() only means the switch-on request was accepted, not that
            // Bluetooth is already on. The check is therefore repeated 2000 ms later on the main
            // looper. When enable() returns false, nothing is scheduled.
            if (defaultAdapter.enable()) {
                Handler(Looper.getMainLooper()).postDelayed({ checkAll() }, 2000)
            }
        } else {
            SocketLogUtils.log("智能笔页面，当前设备不支持蓝牙")
            ToastUtils.showShort(R.string.tip_pen_no_bluetooth)
        }
    }

    /**
     * 检查蓝牙权限
     */
    fun checkBluetoothPermission(): Boolean {
        // True only when both BLUETOOTH and BLUETOOTH_ADMIN are held.
        return PermissionProxyIml.getInstance().hasPermissions(
            this,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
        )
    }

    /**
     * 请求设备蓝牙权限
     */
    fun openBluetoothPermission() {
        if (checkBluetoothPermission()) return
        PermissionProxyIml.getInstance().request(
            this,
            arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN),
            object : IPermissionCallBack {
                // Granting and denying both call checkAll so the subclass refreshes either way.
                // Unlike the location request, a denial here shows no extra dialog.
                override fun onGranted(info: List<String>) {
                    checkAll()
                }

                override fun onDenied(info: List<String>) {
                    checkAll()
                }
            })
    }

    /************************************** GPS权限相关方法 ****************************************/

    /**
     * 检查Gps权限
     */
    fun checkGPSPermission(): Boolean {
        return PermissionProxyIml.getInstance()
            .hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * 请求设备Gps权限
     */
    fun openGPSPermission() {
        if (checkGPSPermission()) return
        PermissionProxyIml.getInstance().requestLocation(this, object : IPermissionCallBack {
            override fun onGranted(info: List<String>) {
                checkAll()
            }

            override fun onDenied(info: List<String>) {
                checkAll()
                // Only a location denial offers the settings prompt, and it is shown after
                // checkAll has refreshed the screen.
                showDialog4GPSPermissionDenied()
            }
        })
    }

    /**
     * 检查Gps开关
     */
    fun checkGPSEnable(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Location counts as on when either the network provider or the GPS provider is enabled.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * 打开定位设置页面，返回时 onResume 重新检查
     */
    fun openGPS() {
        if (checkGPSEnable()) return
        // The activity result is not read here; the re-check comes from onResume when the settings
        // page closes.
        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0x01)
    }

    /**
     * 提示手动允许定位权限弹框
     */
    fun showDialog4GPSPermissionDenied() {
        CommonDialog.Builder(this)
            .setContent("定位权限已被拒绝，将无法正常扫描点阵笔。\n你也可前往【设置>权限管理】同意本应用的定位权限。")
            .setDoubleButton("取消", "立即设置", object : CommonDialog.DoubleClickListener {
                override fun onLeftClick(isChecked: Boolean) {
                }

                override fun onRightClick(isChecked: Boolean) {
                    // The right button opens the app's permission settings; the left button only
                    // closes the dialog.
                    JumpPermissionManagement.GoToSetting(this@BasePenCheckActivity)
                }
            })
            .createTwoButtonDialog()
            .show()
    }

    /**
     * 当前智能笔是否已连接
     */
    fun checkPenConnect(): Boolean {
        // Connection state comes from the current pen held by the shared view model.
        return shareViewModel.getCurrentPen().isConnected()
    }

    /************************************* 抽象方法 ************************************************/

    /**
     * 检查所有权限
     */
    abstract fun checkAll()
}
