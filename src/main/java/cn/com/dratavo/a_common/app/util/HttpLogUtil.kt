package cn.com.dratavo.a_common.app.util

import android.util.Log

/**
 * Logcat output for HTTP traffic, on only when init was given the debug flag.
 */
object HttpLogUtil {

    private var debug = false

    @JvmStatic
    fun init(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (debug) Log.d(tag, msg)
    }
}
