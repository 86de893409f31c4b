/*
 * Holds PEN_PRE, a prefix in the form of the first three colon-separated octets of a Bluetooth
 * address.
 */
package cn.com.dratavo.a_common.app.config

/**
 * 笔配置相关
 */

object PenConfig {
    const val PEN_PRE = "A8:90:42:"
}
