/*
 * Wraps a platform Bluetooth device with fields for display: signal strength, state, an info
 * object, package and point counts, and the last package time. These fields are filled in through
 * a chained Builder and can be updated later through setters. The raw device is fixed at
 * construction and is the only thing that decides equality.
 */
package cn.com.melvonex.dmpenengine.entity

import android.bluetooth.BluetoothDevice

import cn.com.melvonex.dmpenserversdk.info.BaseInfo

/**
 * 蓝牙设备的封装类，方便记录即时连接状态，常用于界面展示
 */
class AvaBluetoothDevice(builder: Builder) {
    // 原生蓝牙设备
    private val mRawDevice: BluetoothDevice = builder.mRawDevice

    // 信号强度
    var mRssi = builder.mRssi

    // 状态
    var mState = builder.mState

    var mBaseInfo: BaseInfo = builder.mBaseInfo

    var mPackageNum = builder.mPackageNum

    var mPointNum = builder.mPointNum

    var mLastPkgTime: String = builder.mLastPkgTime

    /**
     * Read-only view of the wrapped device; it has no setter, so the address that equals compares
     * never changes.
     */
    val rawDevice: BluetoothDevice
        get() = mRawDevice

    /**
     * The setter and getter pairs below only read or write the public fields above, with no
     * checks.
     */
    fun setRssi(rssi: Int) {
        mRssi = rssi
    }

    fun getRssi(): Int {
        return mRssi
    }

    fun setState(state: Int) {
        mState = state
    }

    fun getState(): Int {
        return mState
    }

    fun setBaseInfo(baseInfo: BaseInfo) {
        mBaseInfo = baseInfo
    }

    fun getBaseInfo(): BaseInfo {
        return mBaseInfo
    }

    fun setPackageNum(packageNum: Int) {
        mPackageNum = packageNum
    }

    fun getPackageNum(): Int {
        return mPackageNum
    }

    fun setPointNum(pointNum: Int) {
        mPointNum = pointNum
    }

    fun getPointNum(): Int {
        return mPointNum
    }

    fun setLastPkgTime(lastPkgTime: String) {
        mLastPkgTime = lastPkgTime
    }

    fun getLastPkgTime(): String {
        return mLastPkgTime
    }

    /**
     * Compares only the raw device addresses, so two wrappers with different RSSI or state are
     * equal; other is cast without a check and must be an AvaBluetoothDevice.
     */
    override fun equals(other: Any?): Boolean {
        // 根据获取到的蓝牙设备地址来比较相等
        return mRawDevice.address == (other as AvaBluetoothDevice).mRawDevice.address
    }

    // 封装属性设置
    class Builder(val mRawDevice: BluetoothDevice) {
        /**
         * Defaults for a device built with no further calls: zero RSSI, state and counts, a fresh
         * BaseInfo and an empty time.
         */
        var mRssi = 0
        var mState = 0
        var mBaseInfo = BaseInfo()
        var mPackageNum = 0
        var mPointNum = 0
        var mLastPkgTime: String = ""
        fun rssi(rssi: Int): Builder {
            mRssi = rssi
            return this
        }

        fun state(state: Int): Builder {
            mState = state
            return this
        }

        fun baseInfo(baseInfo: BaseInfo): Builder {
            mBaseInfo = baseInfo
            return this
        }

        fun packageNum(packageNum: Int): Builder {
            mPackageNum = packageNum
            return this
        }

        fun pointNum(pointNum: Int): Builder {
            mPointNum = pointNum
            return this
        }

        fun lastPkgTime(lastPkgTime: String): Builder {
            mLastPkgTime = lastPkgTime
            return this
        }

        /**
         * Field values are copied into the device when it is built; the BaseInfo object itself is
         * shared by reference.
         */
        fun build(): AvaBluetoothDevice {
            return AvaBluetoothDevice(this)
        }
    }
}
