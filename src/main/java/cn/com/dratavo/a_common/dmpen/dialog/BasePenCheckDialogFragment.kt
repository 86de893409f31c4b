/*
 * Dialog fragment base that makes sure Bluetooth, a location provider and the location permission
 * are ready before pen scanning, leaving the UI refresh and the scan itself to subclasses.
 * startBlueBoothProcess starts a chain: it turns Bluetooth on and waits 2000 ms, then
 * startGpsProcess checks location providers. If none is on, it sends the user to system settings,
 * and onActivityResult resumes the chain on return. startGPSPermissionProcess finally requests the
 * permission and calls startScan on grant. updateStatusUI runs on resume, on window refocus and
 * from mHandler message 1.
 */
package cn.com.dratavo.a_common.dmpen.dialog

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.View

import androidx.fragment.app.DialogFragment

import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.dmpen.utils.JumpPermissionManagement
import cn.com.dratavo.permission_proxy_lib.callback.IPermissionCallBack
import cn.com.dratavo.permission_proxy_lib.proxy.PermissionProxyIml

import com.dratavo.socketmodule.util.SocketLogUtils

/**
 * 蓝牙检查
 */
abstract class BasePenCheckDialogFragment : DialogFragment() {

    /**
     * Starts true so a refresh fires only on a false-to-true transition, such as when something
     * that covered the window goes away.
     */
    var windowHasFocus = true
    /**
     * onActivityResult acts only on this code, which only the settings prompt in startGpsProcess
     * sends; openGPS sends 1, which gets no follow-up there.
     */
    private val REQUEST_CODE_GPS = 1000

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Routes window focus changes to onWindowFocusChanged, which refreshes the UI when focus
        // comes back.
        view.viewTreeObserver.addOnWindowFocusChangeListener { hasFocus: Boolean ->
            onWindowFocusChanged(hasFocus)
        }
    }

    override fun onResume() {
        super.onResume()
        updateStatusUI()
    }

    override fun onDestroy() {
        // Drops a pending delayed refresh from openBluetooth so it cannot run after destruction;
        // the delayed task in startBlueBoothProcess uses its own Handler and checks isAdded
        // instead.
        mHandler.removeMessages(1)
        super.onDestroy()
    }

    private fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!windowHasFocus && hasFocus) {
            updateStatusUI()
        }
        windowHasFocus = hasFocus
    }

    abstract fun updateStatusUI()

    abstract fun startScan()

    fun allReady(): Boolean {
        // Short-circuits left to right; the Bluetooth permission from checkBluetoothPermission is
        // not part of this check.
        return checkBluetoothEnable() && checkGPSEnable() && checkGPSPermission()
    }

    fun checkBluetoothEnable(): Boolean {
        // getDefaultAdapter returns null on devices without Bluetooth, which counts as not
        // enabled.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled
    }

    fun openBluetooth() {
        if (checkBluetoothEnable()) {
            return
        }
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (null != bluetoothAdapter) {
            // enable() only starts turning the adapter on, so when it returns true a refresh is
            // scheduled 2000 ms later through message 1; when it returns false nothing further
            // happens.
            val enable = bluetoothAdapter.enable()
            if (enable) {
                mHandler.sendEmptyMessageDelayed(1, 2000)
            }
        } else {
            SocketLogUtils.log("智能笔页面，当前设备不支持蓝牙")
            ToastUtil.showShort(R.string.tip_pen_no_bluetooth)
        }
    }

    fun checkBluetoothPermission(): Boolean {
        // True only when both BLUETOOTH and BLUETOOTH_ADMIN are held.
        return PermissionProxyIml.getInstance().hasPermissions(
            activity, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN
        )
    }

    fun openBluetoothPermission() {
        if (checkBluetoothPermission()) {
            return
        }
        PermissionProxyIml.getInstance().request(activity, arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN), object : IPermissionCallBack {
            override fun onGranted(info: List<String>) {
                updateStatusUI()
            }
            override fun onDenied(info: List<String>) {
                updateStatusUI()
            }
        })
    }

    fun checkGPSPermission(): Boolean {
        return PermissionProxyIml.getInstance().hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun openGPSPermission() {
        if (checkGPSPermission()) {
            return
        }
        // Either outcome refreshes the UI, and a denial also shows the dialog that explains how to
        // grant the permission in settings.
        PermissionProxyIml.getInstance().requestLocation(activity, object : IPermissionCallBack {
            override fun onGranted(info: List<String>) {
                updateStatusUI()
            }
            override fun onDenied(info: List<String>) {
                updateStatusUI()
                showDialog4GPSPermissionDenied()
            }
        })
    }

    fun showDialog4GPSPermissionDenied() {
        activity?.let {
            // Cannot be dismissed by back or outside touch; the left button only closes it, and
            // the right one opens the app's permission settings.
            val dialog = CommonDialog.Builder(it)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setContent("定位权限已被拒绝，将无法正常扫描点阵笔。\n你也可前往【设置>权限管理】同意本应用的定位权限。")
                .setDoubleButton("取消", "立即设置", object : CommonDialog.DoubleClickListener {
                    override fun onLeftClick(isChecked: Boolean) {}
                    override fun onRightClick(isChecked: Boolean) {
                        JumpPermissionManagement.GoToSetting(activity)
                    }
                })
                .createTwoButtonDialog()
            dialog.show()
        }
    }

    fun checkGPSEnable(): Boolean {
        // Call only while attached to an activity, since the cast expects a non-null
        // LocationManager. Returns true when either the network or the GPS provider is on.
        val locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 检查 定位 开关是否开启
        val networkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        return networkLocationEnabled || gpsEnabled
    }

    fun openGPS() {
        if (checkGPSEnable()) {
            return
        }
        // Opens the system location settings with request code 1.
        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1)
    }

    /**
     * Posts to the main looper; it handles only what == 1, which triggers a UI refresh.
     */
    private var mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                updateStatusUI()
            }
        }
    }

    fun startBlueBoothProcess() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // 启动蓝牙
        if (bluetoothAdapter != null) {
            // When enable() returns false, the chain stops here without a message.
            if (!bluetoothAdapter.isEnabled) {
                if (bluetoothAdapter.enable()) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Skips the refresh and the next step if the fragment was detached during
                        // the 2000 ms wait.
                        if (!isAdded) return@postDelayed
                        updateStatusUI()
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
     * With location on, it moves straight to the permission request. Otherwise a dialog offers
     * settings, and the right button launches them with REQUEST_CODE_GPS so the chain can
     * continue; the left button ends the chain.
     */
    private fun startGpsProcess() {
        // 启动GPS
        if (checkGPSEnable()) {
            startGPSPermissionProcess()
        } else {
            SocketLogUtils.log("智能笔页面，跳去开启GPS")
            activity?.let {
                val dialog = CommonDialog.Builder(it)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setContent("在使用过程中，本应用需要访问定位权限，用于发现附近智能笔设备")
                    .setDoubleButton("取消", "立即设置", object : CommonDialog.DoubleClickListener {
                        override fun onLeftClick(isChecked: Boolean) {}
                        override fun onRightClick(isChecked: Boolean) {
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            startActivityForResult(intent, REQUEST_CODE_GPS)
                        }
                    })
                    .createTwoButtonDialog()
                dialog.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_GPS) {
            // Re-checks location after settings return: if it is on, the chain goes on to the
            // permission request, otherwise it only logs and shows a toast.
            if (checkGPSEnable()) {
                startGPSPermissionProcess()
            } else {
                SocketLogUtils.log("智能笔页面，GSP未开启")
                ToastUtil.showShort("请确保手机GPS开启")
            }
        }
    }

    private fun startGPSPermissionProcess() {
        activity?.let {
            PermissionProxyIml.getInstance().requestLocation(it, object : IPermissionCallBack {
                override fun onGranted(info: List<String>) {
                    startScan()
                }
                override fun onDenied(info: List<String>) {
                    // The explanatory dialog appears only when the denied list has exactly two
                    // entries; a denial with any other count ends silently without scanning.
                    if (info.size == 2) {
                        SocketLogUtils.log("智能笔页面，无定位权限")
                        showDialog4GPSPermissionDenied()
                    }
                }
            })
        }
    }
}
