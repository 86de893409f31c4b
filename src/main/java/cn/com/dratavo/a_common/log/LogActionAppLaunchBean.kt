package cn.com.dratavo.a_common.log

import java.io.Serializable

/**
 * App 启动埋点的参数
 */
data class LogActionAppLaunchBean(
    var appVerName: String = "",
    var appVerCode: String = "",
    /** 系统版本 */
    var sysVer: String = "",
    /** 设备品牌 */
    var devBrand: String = "",
    /** 设备型号 */
    var devModel: String = ""
) : Serializable
