/*
 * Runs Bluetooth LE scans on the default adapter for a fixed six-second window, in two modes. One
 * mode reports every advertisement to an AvaScanCallback; the other waits for one device address
 * and reports it to a MacScanCallback. Each mode keeps its platform callback and listener in
 * object-level fields, so a new call replaces the earlier listener. If there is no adapter or
 * scanner, or setup throws, the listener still gets onScanFinish after half a second.
 */
package cn.com.melvonex.dmpenengine

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.com.melvonex.dmpenengine.utils.AvaLogUtil

/**
 * 低功耗蓝牙扫描辅助类
 */
object AvaBleScanHelper {

    private lateinit var mScanCallback: ScanCallback

    /**
     * Cleared after onScanFinish, so results that arrive after the stop or after an error reach no
     * listener.
     */
    private var mAvaScanCallback: AvaScanCallback? = null

    fun startScan(context: Context, avaScanCallback: AvaScanCallback) {
        mAvaScanCallback = avaScanCallback
        mScanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                super.onScanResult(callbackType, result)
                AvaLogUtil.log("扫描结果${result.device}==${result.rssi}")
                // Fires for each advertisement received, so the same device may be reported
                // repeatedly with differing RSSI.
                mAvaScanCallback?.onScanDeviceFound(result.device, result.rssi)
            }
        }

        try {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
            // A device without Bluetooth, or with Bluetooth off (the scanner is null), takes the
            // error path instead of scanning.
            if (bluetoothAdapter == null || bluetoothAdapter.bluetoothLeScanner == null) {
                handlerScanError()
                return
            }
            bluetoothAdapter.bluetoothLeScanner?.startScan(mScanCallback)

            // 扫描 6 秒后停止
            Handler(Looper.getMainLooper()).postDelayed({
                // Posted on the main looper, so onScanFinish arrives on the main thread 6000 ms
                // after the scan starts.
                bluetoothAdapter.bluetoothLeScanner?.stopScan(mScanCallback)
                mAvaScanCallback?.onScanFinish()
                mAvaScanCallback = null
            }, 6000L)
        } catch (e: Exception) {
            handlerScanError()
        }
    }

    /**
     * Delays the finish by 500 ms, so failure is still reported asynchronously on the main thread.
     */
    private fun handlerScanError() {
        Handler(Looper.getMainLooper()).postDelayed({
            mAvaScanCallback?.onScanFinish()
            mAvaScanCallback = null
        }, 500L)
    }

    private lateinit var mScanCallback2: ScanCallback

    private var mMacScanCallback: MacScanCallback? = null

    fun startScan(context: Context, mac: String, macScanCallback: MacScanCallback) {
        mMacScanCallback = macScanCallback

        try {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
            if (bluetoothAdapter == null || bluetoothAdapter.bluetoothLeScanner == null) {
                handlerScanError2()
                return
            }
            // Created after the adapter check, so it can capture the adapter and stop the scan
            // itself once the address matches.
            mScanCallback2 = object : ScanCallback() {
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    super.onScanResult(callbackType, result)
                    AvaLogUtil.log("扫描结果-->${result.device}==${result.rssi}")
                    // A case-sensitive string comparison against the device's reported address.
                    if (mac == result.device.address) {
                        mMacScanCallback?.onMacFound(result.device, result.rssi)
                        // Nulling the listener keeps repeat advertisements and the later timeout
                        // from calling it, so one scan yields either onMacFound or onScanFinish.
                        mMacScanCallback = null
                        try {
                            bluetoothAdapter.bluetoothLeScanner?.stopScan(mScanCallback2)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            bluetoothAdapter.bluetoothLeScanner?.startScan(mScanCallback2)

            // 扫描 6 秒后停止
            Handler(Looper.getMainLooper()).postDelayed({
                // Runs even after a match stopped the scan early; the listener is already null by
                // then, so nothing is reported.
                bluetoothAdapter.bluetoothLeScanner?.stopScan(mScanCallback2)
                mMacScanCallback?.onScanFinish()
                mMacScanCallback = null
            }, 6000L)
        } catch (e: Exception) {
            handlerScanError2()
        }
    }

    private fun handlerScanError2() {
        Handler(Looper.getMainLooper()).postDelayed({
            mMacScanCallback?.onScanFinish()
            mMacScanCallback = null
        }, 500L)
    }

    /**
     * 扫描回调
     */
    interface AvaScanCallback {
        fun onScanDeviceFound(device: BluetoothDevice, rssi: Int)

        fun onScanFinish()
    }

    interface MacScanCallback {
        fun onMacFound(device: BluetoothDevice, rssi: Int)

        fun onScanFinish()
    }
}
