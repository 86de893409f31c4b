package cn.com.melvonex.dmpenengine.ble.core

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

import java.util.concurrent.LinkedBlockingQueue

/** 蓝牙发送调用类 */
object AvaBleSender {
    /**
     * Unbounded queue, so offer in sendData never rejects an item.
     */
    var cmdQueue: LinkedBlockingQueue<AvaBleCmdItem> = LinkedBlockingQueue<AvaBleCmdItem>()
    /**
     * Read by the sending thread without synchronization.
     */
    var mIsLooping = false

    init {
        // Sending thread: writes queued commands to their characteristic
        Thread {
            // The thread never exits; take() blocks while the queue is empty.
            while (true) {
                val cmdItem = cmdQueue.take()
                // Items taken while looping is off are dropped, not requeued.
                if (mIsLooping) {
                    // The value is set on the shared characteristic object just before the write,
                    // so each item carries its own characteristic.
                    cmdItem.mWriteBluetoothGattCharacteristic.value = cmdItem.mData
                    // The stack refuses a write while the previous one is pending; a refused write
                    // is retried for up to a second, so a closed connection does not hold the queue.
                    val deadline = System.currentTimeMillis() + 1000
                    while (mIsLooping && !cmdItem.mBluetoothGatt.writeCharacteristic(cmdItem.mWriteBluetoothGattCharacteristic)
                        && System.currentTimeMillis() < deadline) {
                        Thread.yield()
                    }
                }
            }
        }.start()
    }

    fun startLooping() {
        mIsLooping = true
    }

    fun stopLooping() {
        mIsLooping = false
    }

    fun sendData(
        data: ByteArray, bluetoothGatt: BluetoothGatt,
        bluetoothGattCharacteristic: BluetoothGattCharacteristic
    ) {
        cmdQueue.offer(AvaBleCmdItem(data, bluetoothGatt, bluetoothGattCharacteristic))
    }
}
