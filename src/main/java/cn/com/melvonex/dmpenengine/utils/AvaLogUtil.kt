/*
 * Writes each message to logcat at error level and to a log file through LogUtils, except messages
 * flagged as loop logs.
 */
package cn.com.melvonex.dmpenengine.utils

import android.util.Log

import com.blankj.utilcode.util.LogUtils

//日志输出基本工具类
object AvaLogUtil {
    private var printLoopLog = false
    fun setLogEnable(loopLog: Boolean = false) {
        printLoopLog = loopLog
    }

    private const val TAG = "AvaSDKUtil-->"
    fun log(msg: String, isLoopLog: Boolean = false) {
        if (!isLoopLog) {
            Log.e(TAG, msg)
            LogUtils.file(TAG, msg)
        }
    }

}
