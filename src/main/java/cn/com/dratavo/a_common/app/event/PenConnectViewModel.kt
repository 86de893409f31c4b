/*
 * Runs pen Bluetooth connection. Auto-connect scans for a list of MACs and connects to the first
 * device found, while a manual connect goes straight to the device. Disconnect first sends the
 * offline command over the socket and then drops the link. Each connection step updates pen state
 * in the shared AppViewModel, and the outcome is posted to currentConnectResultLiveData. A
 * deprecated general scan gathers found devices and publishes them when the scan finishes.
 */
package cn.com.dratavo.a_common.app.event

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import cn.com.melvonex.dmpenengine.AvaBleManager
import cn.com.melvonex.dmpenengine.utils.AvaLogUtil
import cn.com.dratavo.a_common.app.util.BluetoothUtils
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.dmpen.data.PenInfo
import cn.com.dratavo.a_common.dmpen.dialog.PenMacScanHelper
import cn.com.dratavo.a_common.dmpen.dialog.PenScanHelper
import cn.com.dratavo.a_common.log.LogActionHelper
import cn.com.dratavo.a_common.socket.SocketHelper

import com.dratavo.socketmodule.util.SocketLogUtils

import java.util.ArrayList

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * 蓝牙连接管理类
 */
open class PenConnectViewModel : BaseViewModel() {
    // 连接结果
    val currentConnectResultLiveData = MutableLiveData<Boolean>()
    /**
     * The same list is reused and posted, so observers hold a reference that the next scan clears.
     */
    private val bluetoothList = arrayListOf<BluetoothDevice>()
    val bluetoothLiveData = MutableLiveData<ArrayList<BluetoothDevice>>()
    /**
     * One handler and runnable on the main looper, so a pending stop can be cancelled and posted
     * again.
     */
    private val stopScanHandler = Handler(Looper.getMainLooper())
    private val stopScanRunnable = Runnable { PenScanHelper.stopScan() }

    /**
     * 断开当前蓝牙
     */
    fun toDisconnectPen() {
        //下线
        SocketHelper.INSTANCE.sendPenOnlineCmd(CacheUtil.getConnectMac(), false)
        // Only the disconnect is guarded and its exceptions are dropped; the offline command above
        // is sent in every case.
        try {
            // 断开连接
            SocketLogUtils.log("toConnectPen()--->用户点击断开连接")
            AvaBleManager.disConnect()
        } catch (e: Exception) {}
    }

    /**
     * Set while an auto-connect scan runs and cleared by either callback, so calls do not start
     * overlapping scans.
     */
    private var autoScanning = false
    /**
     * 扫描自动连接蓝牙
     */
    fun autoConnect4PenList(shareViewModel: AppViewModel, macList:List<String>) {
        // While a scan is running, the call does nothing.
        if (autoScanning){
        }else{
            // A scan starts only when the shared pen reports itself disconnected.
            if (shareViewModel.getCurrentPen().isDisConnected()){
                autoScanning = true
                AvaLogUtil.log("先扫描${macList}（自动连接）")
                PenMacScanHelper.startScan(macList, object : PenMacScanHelper.PenMacScanCallback {
                    override fun onScanDeviceFound(device: BluetoothDevice, rssi: Int) {
                        autoScanning = false
                        AvaLogUtil.log("扫描成功${device.address}（自动连接）")
                        // auto = true makes the result log as an automatic connection.
                        toConnectPen(shareViewModel, device.address,false, true)
                    }

                    override fun onScanFinish() {
                        autoScanning = false
                        AvaLogUtil.log("扫描失败${macList}（自动连接）")
                    }

                })
            }
        }
    }
    /**
     * 连接指定设备
     */
    fun toConnectPen(shareViewModel: AppViewModel, mac: String, firstScanAndConnect: Boolean, auto:Boolean = false) {
        // Already connected to this MAC: pen state is posted again and success is reported without
        // reconnecting.
        if (shareViewModel.getCurrentPen().isConnected() && shareViewModel.getCurrentPen().mac == mac) {
            shareViewModel.updatePen()
            SocketLogUtils.log("toConnectPen()--->${"这个笔已在连接状态，"}$mac")
            currentConnectResultLiveData.postValue(true)
            return
        }
        SocketLogUtils.log("toConnectPen()--->准备连接智能笔【$auto】$mac")
        AvaLogUtil.log("准备连接$mac")
        // Status becomes connecting before the device lookup; if getDevice returns null, no
        // connect runs and no result is posted.
        shareViewModel.connectPenProgress(mac)
        val device = BluetoothUtils.getDevice(mac)
        device?.let {
            AvaBleManager.connect(248, it, object : AvaBleManager.OnConnectStateListener {
                override fun onSuccess() {
                    // The MAC is cached only on success, so fallbacks in getCurrentPen and the
                    // offline command on disconnect use the last pen that connected.
                    CacheUtil.setConnectMac(mac)
                    SocketLogUtils.log("toConnectPen()--->${"智能笔"}${"连接成功，"}$mac")
                    shareViewModel.connectPenSuccess(mac)
                    // If the socket is down, only a socket connection is started here and no
                    // online command is sent.
                    if (SocketHelper.INSTANCE.isConnected()) {
                        // 上线
                        SocketHelper.INSTANCE.sendPenOnlineCmd(mac)
                    } else {
                        SocketHelper.INSTANCE.tryConnectSocket()
                    }
                    currentConnectResultLiveData.postValue(true)
                    LogActionHelper.actionPenConnectResult(mac, true, auto = auto)
                }

                override fun onFail(scanFail: Boolean) {
                    shareViewModel.connectPenFail(mac)
                    SocketLogUtils.log("toConnectPen()--->${"智能笔"}${"连接失败，"}$mac")
                    currentConnectResultLiveData.postValue(false)
                    LogActionHelper.actionPenConnectResult(mac, false, auto, false)
                }

            })
        }
    }
    /**
     * 扫描周围的笔
     * */
    @Deprecated("不再使用")
    fun toScanBluetoothPen(context: Context){
        // Devices from earlier scans are dropped before the new scan begins.
        bluetoothList.clear()
        PenScanHelper.startScan(object : PenScanHelper.PenScanCallback {
            override fun onScanMoreThanFiveTimesIn30s(lastScanResultList: ArrayList<PenInfo>) {

            }

            override fun onScanDeviceFound(device: BluetoothDevice, rssi: Int) {
                bluetoothList.add(device)
            }

            override fun onScanFinish() {
                // The list is published once when the scan finishes, not for each device found.
                bluetoothLiveData.postValue(bluetoothList)
            }

        })
        // PenScanHelper sets no timeout, so this scan stops after MAX_30_MS / 3, as PenMacScanHelper's does.
        stopScanHandler.removeCallbacks(stopScanRunnable)
        stopScanHandler.postDelayed(stopScanRunnable, PenScanHelper.MAX_30_MS / 3)
    }

}
