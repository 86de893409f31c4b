/*
 * Holds one smart pen's state (MAC address, connection status code, battery, remaining space and
 * two flags), with equality and hashing keyed on the MAC alone.
 */
package cn.com.dratavo.a_common.dmpen.data

import java.io.Serializable
import java.util.Objects

/**
 * 智能笔封装类
 */
data class PenInfo(
    var mac: String = "",
    var connectStatus: Int = 0,
    var battery: Int = -1,
    var remain_space: Int = -1,
    var isMine: Boolean = false,
    var isHeader: Boolean = false
) :Serializable {

    /**
     * Status codes: 2 means connected, 1 connecting, and 0 or below disconnected, so any value
     * above 2 satisfies none of the three checks.
     */
    fun isConnected(): Boolean {
        return connectStatus == 2
    }

    fun isConnecting(): Boolean {
        return connectStatus == 1
    }

    /**
     * connectStatus <= 0
     */
    fun isDisConnected(): Boolean {
        return connectStatus <= 0
    }

    /**
     * Only mac is compared, so two entries for the same pen that differ in status or battery count
     * as equal; hashCode hashes that same single field to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PenInfo
        if (mac != other.mac) return false
        return true
    }

    override fun hashCode(): Int {
        return Objects.hash(mac)
    }

    /**
     * isMine and isHeader are left out of this text.
     */
    override fun toString(): String {
        return "PenInfo(mac=$mac, connectStatus=$connectStatus, battery=$battery, remain_space=$remain_space)"
    }

}
