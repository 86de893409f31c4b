/*
 * Scans Bluetooth LE for pens by device name and limits how often scans may start. Scan history
 * lives in scanResultMap, keyed by start time and filled only through saveScanResult. startScan
 * first prunes that history, and when five or more starts fall within 30 seconds it returns the
 * merged earlier results through onScanMoreThanFiveTimesIn30s instead of scanning. Otherwise every
 * matching advertisement goes to the stored callback until a caller invokes stopScan, which stops
 * the scan and sends onScanFinish; nothing here schedules that stop.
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
import cn.com.dratavo.a_common.dmpen.data.PenInfo

object PenScanHelper {

    private var mPenScanCallback: PenScanCallback? = null

    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            // Unlike PenMacScanHelper, there is no address filter and no automatic stop, so each
            // repeated advertisement of a matching pen is reported again.
            if (result.device != null && result.device.name != null && result.device.name == "BZY-PEN") {//行为笔的蓝牙名称
                AvaLogUtil.log("扫描成功==" + result.device + "==" + result.rssi, true)
                mPenScanCallback?.onScanDeviceFound(result.device, result.rssi)
            }
        }
    }

    /**
     * 扫描成功的笔的列表，MAC地址，信号值，以及扫描开始的时间
     */
    private var scanResultMap = linkedMapOf<Long, ArrayList<PenInfo>>()
    //30秒内的最大扫描次数
    const val MAX_TIME_5 = 5
    const val MAX_30_MS = 30000L//30秒内不能连续扫描超过5次

    /**
     * 扫描笔
     * @param avaScanCallback 扫描回调
     *
     * 限制30秒内的最大扫描次数为5次
     */
    fun startScan(avaScanCallback: PenScanCallback) {
        //30秒内扫描超5次
        if (isScanningTooFrequently()) {
            //获取之前扫描结果，去重，只显示一份
            val finalList = ArrayList<PenInfo>().apply {
                // The merged lists are deduplicated with contains, that is by PenInfo equality,
                // and keep first-seen order.
                scanResultMap.values.forEach { penInfo ->
                    penInfo.forEach {
                        if (!contains(it)) {
                            add(it)
                        }
                    }
                }
            }
            AvaLogUtil.log("30秒内扫描超过${MAX_TIME_5}次，显示之前的扫描结果==" + finalList.size)
            avaScanCallback.onScanMoreThanFiveTimesIn30s(finalList)
            return
        }
        // The callback is stored only when a scan really starts, so after the throttled path
        // stopScan has nothing to notify.
        mPenScanCallback = avaScanCallback
        try {
            val bluetoothAdapter = (BaseApplication.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            if (bluetoothAdapter == null || bluetoothAdapter.bluetoothLeScanner == null) {
                handlerScanError()
                return
            }
            bluetoothAdapter.bluetoothLeScanner?.startScan(scanCallback)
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
            mPenScanCallback?.onScanFinish()
            mPenScanCallback = null
        } catch (e: Exception) {
            handlerScanError()
        }
    }


    private fun handlerScanError() {
        Handler(Looper.getMainLooper()).postDelayed({
            mPenScanCallback?.onScanFinish()
            mPenScanCallback = null
        }, 500)
    }


    /**
     * 是否30秒内扫描超过5次
     */
    @Synchronized
    private fun isScanningTooFrequently(): Boolean {
        val currentTime = System.currentTimeMillis()
        //删除30秒之前的扫描记录
        val iterator = scanResultMap.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val timeMs = entry.key
            // Entries exactly 30000 ms old survive this pass.
            if (currentTime - timeMs > MAX_30_MS) {
                iterator.remove()
            }
        }

        //扫描次数没超过5次，不算频繁
        if (scanResultMap.size < MAX_TIME_5) {
            return false
        } else {//30秒内扫描超过5次，判断最早的一次扫描时间，在30秒内，算频繁
            //判断第一条记录，和当前时间是否在30秒内
            val entry = scanResultMap.iterator().next()
            val timeMs = entry.key
            // After pruning, every remaining entry is at most 30000 ms old, so this is false only
            // when the oldest entry is exactly 30000 ms old.
            return currentTime - timeMs < MAX_30_MS
        }
    }

    /**
     * 保存扫描结果
     */
    fun saveScanResult(startTime: Long, penList: ArrayList<PenInfo>) {
        // Replaces any list already stored under the same startTime.
        scanResultMap[startTime] = penList
    }

    interface PenScanCallback {
        /**
         * 扫描完成
         */
        fun onScanFinish()

        /**
         * 扫描到设备
         * @param device 设备
         */
        fun onScanDeviceFound(device: BluetoothDevice, rssi: Int)

        /**
         * 30秒内扫描超过5次
         *
         * @param lastScanResultList 上一次扫描结果
         */
        fun onScanMoreThanFiveTimesIn30s(lastScanResultList: ArrayList<PenInfo>)
    }


}
