/*
 * Keeps the GATT handle and the write and notify characteristics found during discovery as its
 * shared state. sendCmd writes only when both the handle and the write characteristic are set, so
 * commands issued before the handshake ends are logged and dropped. After a disconnect they are
 * dropped again, because the characteristics are cleared. Every step of the handshake runs inside
 * the GATT callbacks. A failure at discovery reports CONNECT_FAIL and asks for a disconnect, which
 * later reaches onDisConnect through the state callback.
 */
package cn.com.melvonex.dmpenengine.ble.core

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import cn.com.melvonex.dmpenengine.callback.DmPenCallback
import cn.com.melvonex.dmpenengine.entity.AvaBluetoothDevice
import cn.com.melvonex.dmpenengine.entity.DmPenConnectState
import cn.com.melvonex.dmpenengine.utils.AvaLogUtil
import cn.com.melvonex.dmpenserversdk.ble.jni.BlePenServerNative
import cn.com.melvonex.dmpenserversdk.info.BaseInfo
import cn.com.melvonex.dmpenserversdk.info.BatteryInfo
import cn.com.melvonex.dmpenserversdk.info.PointInfo
import java.util.UUID

/**
 * 点阵笔 BLE 连接：连接 → 设置 MTU → 发现服务 → 打开通知 → 连接成功；
 * 收到的数据交给 SDK 解析，结果通过 DmPenCallback 回调
 */
class AvaBleClient(
    private val mContext: Context,
    private val mMtu: Int,
    val mDevice: AvaBluetoothDevice,
    private val mDmPenCallback: DmPenCallback
) {
    /**
     * Set by connect() and again from the connected callback. disconnect() only asks this handle
     * to drop the link.
     */
    private var mBluetoothGatt: BluetoothGatt? = null
    private var mWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var mNotifyCharacteristic: BluetoothGattCharacteristic? = null

    fun connect() {
        AvaLogUtil.log("开始连接：${mDevice.rawDevice.address}")
        // autoConnect is false, so this is a direct attempt rather than a background wait for the
        // pen.
        mBluetoothGatt = mDevice.rawDevice.connectGatt(mContext, false, mGattCallback)
    }

    fun disconnect() {
        AvaLogUtil.log("断开连接：${mDevice.rawDevice.address}")
        mBluetoothGatt?.disconnect()
    }

    /**
     * 获取基础信息，结果在 onBaseInfoUpdated 回调
     */
    fun getBaseInfo() {
        sendCmd(BlePenServerNative.generateGetInfoPacket())
    }

    private fun sendCmd(cmd: ByteArray) {
        val gatt = mBluetoothGatt
        val characteristic = mWriteCharacteristic
        if (gatt == null || characteristic == null) {
            AvaLogUtil.log("未连接，指令未发送")
            return
        }
        AvaBleSender.sendData(cmd, gatt, characteristic)
    }

    private val mGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            AvaLogUtil.log("onConnectionStateChange status=$status newState=$newState")
            // The raw state is stored on every change, before status is checked.
            mDevice.setState(newState)
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothGatt = gatt
                // requestMtu returns false when the request couldn't be issued. In that case no
                // onMtuChanged will come, so discovery starts here.
                if (!gatt.requestMtu(mMtu)) {
                    gatt.discoverServices()
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnect, failed or not, closes the GATT and clears the characteristics,
                // so sendCmd drops commands until a new handshake completes.
                gatt.close()
                mWriteCharacteristic = null
                mNotifyCharacteristic = null
                mDmPenCallback.onDisConnect(this@AvaBleClient, status, newState)
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            AvaLogUtil.log("onMtuChanged mtu=$mtu status=$status")
            // Discovery follows whatever the MTU result, so a refused size just leaves the default
            // MTU in use.
            gatt.discoverServices()
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // 笔的服务同时带有一个可写特征和一个通知特征
            for (service in gatt.services) {
                // Within a service, the first characteristic with either write flag is taken. The
                // loop keeps the first service that has both kinds.
                val write = service.characteristics.firstOrNull {
                    it.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                }
                val notify = service.characteristics.firstOrNull {
                    it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0
                }
                if (write != null && notify != null) {
                    mWriteCharacteristic = write
                    mNotifyCharacteristic = notify
                    break
                }
            }
            val notify = mNotifyCharacteristic
            // The disconnect requested here ends through onConnectionStateChange, so the callback
            // gets CONNECT_FAIL now and onDisConnect later.
            if (status != BluetoothGatt.GATT_SUCCESS || notify == null || mWriteCharacteristic == null) {
                AvaLogUtil.log("未找到点阵笔服务 status=$status")
                mDmPenCallback.onConnectChanged(this@AvaBleClient, DmPenConnectState.CONNECT_FAIL)
                gatt.disconnect()
                return
            }
            // Enabling locally isn't enough for the pen to send; the CCCD must be written too. If
            // the descriptor is missing, the handshake finishes at once.
            gatt.setCharacteristicNotification(notify, true)
            val descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG)
            if (descriptor == null) {
                onNotifyEnabled()
            } else {
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                gatt.writeDescriptor(descriptor)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (descriptor.uuid == CLIENT_CHARACTERISTIC_CONFIG) {
                onNotifyEnabled()
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            val data = characteristic.value ?: return
            onDataReceived(data)
        }
    }

    /**
     * Order matters: the native parser is initialised for this pen's address before any data is
     * asked for, then success is reported, then point upload is switched on and base info
     * requested.
     */
    private fun onNotifyEnabled() {
        BlePenServerNative.initBlePen(mDevice.rawDevice.address)
        AvaLogUtil.log("连接成功：${mDevice.rawDevice.address}")
        mDmPenCallback.onConnectChanged(this, DmPenConnectState.CONNECT_SUCCESS)
        // 打开点数据上传，并读取一次基础信息
        sendCmd(BlePenServerNative.generateUploadDataPacket())
        getBaseInfo()
    }

    private fun onDataReceived(data: ByteArray) {
        // The return value says which kind of packet the bytes completed. The matching getter then
        // fills a fresh object from the native side.
        when (BlePenServerNative.processBleData(data)) {
            BlePenServerNative.RESPONSE_POINT -> {
                val pointInfoList = ArrayList<PointInfo>()
                BlePenServerNative.getPointData(pointInfoList)
                // Per-device counters: one package per point response, plus the number of points
                // it held.
                mDevice.mPackageNum++
                mDevice.mPointNum += pointInfoList.size
                mDmPenCallback.onPointsChanged(this, pointInfoList)
            }
            BlePenServerNative.RESPONSE_BASE_INFO -> {
                val baseInfo = BaseInfo()
                BlePenServerNative.getBaseInfo(baseInfo)
                mDevice.mBaseInfo = baseInfo
                mDmPenCallback.onBaseInfoUpdated(this, baseInfo)
            }
            BlePenServerNative.RESPONSE_BATTERY -> {
                mDmPenCallback.onBatteryInfoUpdated(this, BatteryInfo(BlePenServerNative.getBattery()))
            }
            else -> AvaLogUtil.log("收到数据${data.size}字节", true)
        }
    }

    companion object {
        /**
         * Standard client characteristic configuration descriptor, written to turn notifications
         * on.
         */
        private val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
