/*
 * Parcelable pen record whose fields are written and read one by one in the same order.
 */
package cn.com.dratavo.a_common.data.model.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 已连接过的智能笔：MAC 地址、是否当前选中、序列号
 */
data class BluetoothDeviceWrapper(
    var mac: String? = "",
    var isChecked: Boolean = false,
    var serial_num: String? = ""
) : Parcelable {

    /**
     * The order must match writeToParcel: mac, flag byte, serial; any non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mac)
        // The boolean is stored as a byte, 1 or 0, to pair with readByte.
        parcel.writeByte(if (isChecked) 1 else 0)
        parcel.writeString(serial_num)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BluetoothDeviceWrapper> {
        override fun createFromParcel(parcel: Parcel): BluetoothDeviceWrapper = BluetoothDeviceWrapper(parcel)

        override fun newArray(size: Int): Array<BluetoothDeviceWrapper?> = arrayOfNulls(size)
    }
}
