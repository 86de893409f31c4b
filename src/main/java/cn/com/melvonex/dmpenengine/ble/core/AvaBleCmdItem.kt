/*
 * Holds one queued write: the bytes, the connection and the characteristic to write them to.
 */
package cn.com.melvonex.dmpenengine.ble.core

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

class AvaBleCmdItem(
    var mData: ByteArray, var mBluetoothGatt: BluetoothGatt,
    var mWriteBluetoothGattCharacteristic: BluetoothGattCharacteristic
)
