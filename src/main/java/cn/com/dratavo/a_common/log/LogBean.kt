/*
 * Serializable data class holding one event log record, where every field has a default and st
 * defaults to the creation time in milliseconds.
 */
package cn.com.dratavo.a_common.log

import java.io.Serializable

data class LogBean(
    var eventId: String = "",
    var dzbNo: String = "",
    var resPage: String = "",
    var st: Long = System.currentTimeMillis(),
    var et: Long = 0,
    var eventRet: String = "",
    var eventRetStat: Int = 0,
    var args: String = ""
) : Serializable
