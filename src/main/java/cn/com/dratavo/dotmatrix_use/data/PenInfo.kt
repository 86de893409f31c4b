/*
 * Holds a pen's online state, serial number, BLE MAC address, battery and remaining recording
 * space, and is Serializable so it can be put into a Bundle.
 */
package cn.com.dratavo.dotmatrix_use.data

import java.io.Serializable

data class PenInfo (
    // 是否在线
    var isConnected:Boolean = false,
    // 序列号
    var serial_num:String = "",
    // ble mac地址
    var mac:String? = "",
    // 电量
    var battery:Int = -1,
    // 剩余可录制内存[m]
    var remain_space:Int = -1,
):Serializable {
    /**
     * The two string fields are quoted, so a null mac prints as 'null'.
     */
    override fun toString(): String {
        return "PenInfo(isConnected=$isConnected, serial_num='$serial_num', mac='$mac', battery=$battery, remain_space=$remain_space)"
    }
}
