/*
 * Dialog fragment base that checks and requests what the pen feature needs: Bluetooth switched on,
 * Bluetooth permissions, fine location permission and an enabled location provider. Each open
 * method returns at once if its check already passes. Otherwise it starts the system action or
 * permission request, and most completion paths call checkAll, which subclasses implement to
 * re-run every check. checkAll also runs on each onResume and whenever the window regains focus,
 * so coming back from a settings screen or a system prompt re-evaluates the state. windowHasFocus
 * is the only shared state; it keeps the last focus value so a lost-to-gained change can be
 * detected.
 */
package cn.com.dratavo.a_common.ui.base

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.fragment.app.DialogFragment
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.dmpen.utils.JumpPermissionManagement
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack
import cn.com.dratavo.permission_proxy_lib.proxy.PermissionProxyIml
import com.blankj.utilcode.util.ToastUtils
import com.dratavo.socketmodule.util.SocketLogUtils
import java.util.Objects

/**
 * 检查智能笔体系所需的权限
 */
abstract class BasePenCheckDialogFragment : DialogFragment() {

    /**
     * 窗口是否有焦点
     */
    var windowHasFocus = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is added each time the view is created and forwards every focus change to
        // onWindowFocusChanged.
        view.viewTreeObserver.addOnWindowFocusChangeListener {
            onWindowFocusChanged(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checks on every resume, which covers returning from the location settings screen that
        // openGPS starts.
        checkAll()
    }

    /**
     * 窗口焦点监听回调
     * @param hasFocus 是否有焦点
     */
    private fun onWindowFocusChanged(hasFocus: Boolean) {
        // Only a false-to-true change re-checks. Because windowHasFocus starts true, the focus
        // sequence true, false, true calls checkAll once, on the final event.
        if (!windowHasFocus && hasFocus) {
            //没焦点 -> 有焦点 重新判断
            checkAll()
        }
        // Stored after the comparison so the next event is compared against this one.
        windowHasFocus = hasFocus
    }


    /************************************** 蓝牙权限相关方法 ****************************************/

    /**
     * 检查蓝牙是否开启
     */
    fun checkBluetoothEnable(): Boolean {
        // getDefaultAdapter gives null on devices without Bluetooth, and the ?. then makes the
        // result false.
        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        return defaultAdapter?.isEnabled == true
    }

    /**
     * 主动打开蓝牙
     */
    fun openBluetooth() {
        if (checkBluetoothEnable()) return
        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        if (defaultAdapter != null) {
            // enable() only starts turning Bluetooth on, so the adapter may not be on yet; the
            // re-check is delayed 2000 ms on the main thread to let the state settle.
            val enable = defaultAdapter.enable()
            if (enable) {
                Handler(Looper.getMainLooper()).postDelayed(
                    { checkAll() },
                    2000
                )
            }
        } else {
            // This branch is reached only when the device has no Bluetooth adapter.
            SocketLogUtils.log("智能笔页面，当前设备不支持蓝牙")
            ToastUtils.showShort(R.string.tip_pen_no_bluetooth)
        }
    }

    /**
     * 检查蓝牙权限
     */
    fun checkBluetoothPermission(): Boolean {
        return PermissionProxyIml.getInstance().hasPermissions(
            activity,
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
            activity,
            arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            ),
            object : IPermissionCallBack {
                override fun onGranted(info: List<String>) {
                    // Both grant and denial call checkAll, so the subclass refreshes its state
                    // either way.
                    checkAll()

                }

                override fun onDenied(info: List<String>) {
                    checkAll()
                }
            })
    }

    /************************************** GPS权限相关方法 ****************************************/

    /**
     * 检查Gps权限权限
     */
    fun checkGPSPermission(): Boolean {
        return PermissionProxyIml.getInstance()
            .hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * 请求设备Gps权限
     */
    fun openGPSPermission() {
        if (checkGPSPermission()) return
        PermissionProxyIml.getInstance()
            .requestLocation(
                activity,
                object : IPermissionCallBack {
                    override fun onGranted(info: List<String>) {
                        checkAll()
                    }

                    override fun onDenied(info: List<String>) {
                        checkAll()
                        // On denial the state is refreshed first, then a dialog offering the app
                        // settings is shown.
                        showDialog4GPSPermissionDenied()
                    }
                }
            )
    }

    /**
     * 检查Gps开关
     */
    fun checkGPSEnable(): Boolean {
        val systemService =
            activity?.getSystemService(Context.LOCATION_SERVICE)
        // Throws NullPointerException with this message when the fragment has no activity or the
        // service is missing, before the cast below.
        Objects.requireNonNull(
            systemService,
            "null cannot be cast to non-null type android.location.LocationManager"
        )
        val locationManager = systemService as LocationManager
        // Either the network provider or the GPS provider being enabled counts as location on.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(
            LocationManager.GPS_PROVIDER
        )
    }

    /**
     * 打开定位设置页面
     */
    fun openGPS() {
        if (checkGPSEnable()) return
        val openGPS = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // The re-check after the user returns comes through onResume or the focus listener.
        startActivityForResult(openGPS, 0x01)
    }

    /**
     * 提示手动允许定位权限弹框
     */
    fun showDialog4GPSPermissionDenied() {
        // The dialog is built only while the fragment is attached to an activity.
        activity?.let {
            CommonDialog.Builder(it)
                .setContent("定位权限已被拒绝，将无法正常扫描点阵笔。\n你也可前往【设置>权限管理】同意本应用的定位权限。")
                .setDoubleButton(
                    "取消", "立即设置",
                    object : CommonDialog.DoubleClickListener {
                        // The left button does nothing here.
                        override fun onLeftClick(isChecked: Boolean) {
                        }

                        override fun onRightClick(isChecked: Boolean) {
                            // After the user comes back from another screen, onResume or the focus
                            // listener calls checkAll again.
                            JumpPermissionManagement.GoToSetting(activity)
                        }
                    })
                .createTwoButtonDialog()
                .show()
        }
    }

    /************************************* 抽象方法 ************************************************/

    /**
     * 检查所有权限
     */
    abstract fun checkAll()

}
