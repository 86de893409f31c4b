// Stand-in for JetpackMvvm's ext.util helpers (me.hgj.jetpackmvvm): debounced clicks and null-safe string helpers, as this app calls them.
package me.hgj.jetpackmvvm.ext.util

import android.view.View
import java.net.URLEncoder

/** One debounced click listener for several views. */
fun setOnclickNoRepeat(vararg views: View?, interval: Long = 500, onClick: (View) -> Unit) {
    views.forEach { it?.clickNoRepeat(interval, onClick) }
}

/** Same, over an array of views. */
@JvmName("setOnclickNoRepeatArray")
fun Array<out View?>.setOnclickNoRepeat(interval: Long = 500, onClick: (View) -> Unit) {
    forEach { it?.clickNoRepeat(interval, onClick) }
}

internal fun View.clickNoRepeat(interval: Long = 500, action: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (lastClickTime != 0L && now - lastClickTime < interval) return@setOnClickListener
        lastClickTime = now
        action(it)
    }
}

/** null becomes "". */
fun Any?.toStringNotNull(): String = this?.toString() ?: ""

/** URL-encoded (UTF-8); null becomes "". */
fun String?.encoderUrl(): String = if (this == null) "" else URLEncoder.encode(this, "UTF-8")

/** Not null, not empty and not the given special value. */
fun String?.isNotEmptyOrSpecial(special: String): Boolean = !isNullOrEmpty() && this != special

/** The number in the string, or 0 when null or not a number. */
fun String?.toFloatOrZero(): Float = this?.trim()?.toFloatOrNull() ?: 0f

/** "" when null or empty, else prefix + this + suffix. */
fun String?.notNullOrEmptyPlusExtStr(prefix: String = "", suffix: String = ""): String =
    if (isNullOrEmpty()) "" else prefix + this + suffix
