/*
 * Writes debug messages, tagged with the current thread name, to logcat and to a log file, and
 * only when ENV.DEBUG is set.
 */
package cn.com.dratavo.a_common.app.util

import android.util.Log

import cn.com.dratavo.a_common.app.config.ENV

import com.blankj.utilcode.util.LogUtils

/**
 * Log封装
 *
 */
object TempLogUtil {

    fun debug(debug: String) {
        if (ENV.DEBUG) {
            Log.d("TempLogUtil", "[" + Thread.currentThread().name + "] ------>" + debug);
            LogUtils.file(debug)
        }
    }

}
