/*
 * Runs a short Bluetooth LE scan that looks for one pen from a given list of MAC addresses and
 * reports the first match. startScan stores the list and callback, records an empty entry in
 * PenScanHelper's scan history so this scan counts toward that helper's 30-second limit, starts
 * the scan and arms a timer that calls stopScan. The scan callback, stopScan and the delayed error
 * path each pass the callback at most one notification and then clear it, so later calls find
 * nothing to notify.
 */
package cn.com.dratavo.a_common.dmpen.dialog

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper

import cn.com.melvonex.dmpenengine.utils.AvaLogUtil
import cn.com.dratavo.a_common.app.application.BaseApplication

object PenMacScanHelper {

    private var mPenMacScanCallback: PenMacScanCallback? = null
    private var mPenMacList: List<String> = mutableListOf()

    /**
     * One shared handler and runnable, so a new startScan can cancel the pending auto-stop of an
     * earlier scan before arming its own.
     */
    private val mStopHandler = Handler(Looper.getMainLooper())
    private val mStopRunnable = Runnable { stopScan() }

    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            // A result counts only if it carries this device name and an address contained in
            // mPenMacList; every other advertisement is ignored.
            if (result.device != null && result.device.name != null && result.device.name == "BZY-PEN") {//行为笔的蓝牙名称
                if (result.device.address != null && mPenMacList.contains(result.device.address)) {
                    AvaLogUtil.log("扫描成功（连接前）-->" + result.device + "==" + result.rssi, true)
                    mPenMacScanCallback?.onScanDeviceFound(result.device, result.rssi)
                    // Clearing the callback before stopScan means a match gets onScanDeviceFound
                    // but not onScanFinish, because stopScan then finds no callback.
                    mPenMacScanCallback = null
                    stopScan()
                }
            }
        }
    }

    /**
     * 扫描笔
     * @param macList 需要扫描的笔的MAC地址
     * @param macScanCallback 扫描回调
     */
    fun startScan(macList: List<String>, macScanCallback: PenMacScanCallback) {
        PenScanHelper.saveScanResult(System.currentTimeMillis(), arrayListOf())
        mPenMacList = macList
        mPenMacScanCallback = macScanCallback
        try {
            val bluetoothAdapter = (BaseApplication.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            if (bluetoothAdapter == null || bluetoothAdapter.bluetoothLeScanner == null) {
                handlerScanError()
                return
            }
            bluetoothAdapter.bluetoothLeScanner?.startScan(scanCallback)
            mStopHandler.removeCallbacks(mStopRunnable)
            // 30000 / 3 gives a 10000 ms scan window before stopScan runs, unless a match stops
            // the scan earlier.
            mStopHandler.postDelayed(mStopRunnable, PenScanHelper.MAX_30_MS / 3)
        } catch (e: Exception) {
            handlerScanError()
        }
    }

    /**
     * 停止扫描
     */
    fun stopScan() {
        try {
            val bluetoothAdapter = (BaseApplication.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            if (bluetoothAdapter == null || bluetoothAdapter.bluetoothLeScanner == null) {
                handlerScanError()
                return
            }
            bluetoothAdapter.bluetoothLeScanner?.stopScan(scanCallback)
            mPenMacScanCallback?.onScanFinish()
            mPenMacScanCallback = null
        } catch (e: Exception) {
            handlerScanError()
        }
    }

    private fun handlerScanError() {
        // Finishing is posted 500 ms later on the main thread, so onScanFinish arrives
        // asynchronously even when startScan returns at once.
        Handler(Looper.getMainLooper()).postDelayed({
            mPenMacScanCallback?.onScanFinish()
            mPenMacScanCallback = null
        }, 500)
    }

    interface PenMacScanCallback {
        /**
         * 扫描完成
         */
        fun onScanFinish()
        /**
         * 扫描到设备
         * @param device 设备
         */
        fun onScanDeviceFound(device: BluetoothDevice, rssi: Int)
    }

}
