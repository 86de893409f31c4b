/*
 * Serializable holder for a pen's firmware, battery percentage text and action type.
 */
package cn.com.dratavo.a_common.log

import java.io.Serializable

data class LogActionPenBean(
    /**
     * 固件版本
     */
    var dzbFirmware: String = "",
    /**
     * 电量(百分比)
     */
    var dzbElec: String = "",//设备电量(百分比)
    var actType: Int = 0
) : Serializable
