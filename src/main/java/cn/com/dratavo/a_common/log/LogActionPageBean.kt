/*
 * Serializable holder for a page action type, defaulting to 0.
 */
package cn.com.dratavo.a_common.log

import java.io.Serializable

data class LogActionPageBean(
    var actType: Int = 0
) : Serializable
