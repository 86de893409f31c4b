/*
 * Wraps the default Bluetooth adapter to look up a device by MAC, switch Bluetooth on and check
 * its state. Exceptions are caught, so callers get null or false instead.
 */
package cn.com.dratavo.a_common.app.util

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

object BluetoothUtils {
    /**
     * 返回一个BluetoothDevice对象，这是一个与蓝牙地址匹配的远程设备，你应该知道
     */
    fun getDevice(mac: String): BluetoothDevice? {
        // Turns the adapter on if needed, then resolves the MAC. An invalid address or a missing
        // adapter throws and ends as null.
        var device: BluetoothDevice? = null
        try {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (!adapter.isEnabled) {
                adapter.enable()
            }
            device = adapter.getRemoteDevice(mac)
        } catch (e: Exception) {
            device = null
        }
        return device
    }

    /**
     * 尝试打开蓝牙
     */
    fun tryOpenBluetooth() {
        try {
            BluetoothAdapter.getDefaultAdapter().apply {
                if (!isEnabled) enable()
            }

        } catch (e: Exception) {

        }
    }

    /**
     * 判断蓝牙是否打开
     */
    fun isEnabled(): Boolean {
        try {
            val bleAdapter = BluetoothAdapter.getDefaultAdapter()
            return bleAdapter != null && bleAdapter.isEnabled
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 是否存在已配对的设备
     */
    fun hasBondedDevice(): Boolean {
        // Returns true when the MAC saved by CacheUtil resolves to a device through getDevice.
        // This does not query the adapter's bonded list.
        var bondedDevice = CacheUtil.getConnectMac()
        if (bondedDevice == null) {
            return false
        }
        var device = getDevice(bondedDevice)
        return device != null
    }
}
