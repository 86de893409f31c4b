/*
 * Reads and stores the theme color in the default shared preferences under "color", builds
 * single-color ColorStateLists from it, and hides the soft keyboard.
 */
package cn.com.dratavo.a_common.app.util

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.preference.PreferenceManager
import android.view.inputmethod.InputMethodManager

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import cn.com.dratavo.a_common.R

object SettingUtil {

    @ColorInt
    fun getColor(context: Context): Int {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val default = ContextCompat.getColor(context, R.color.colorPrimary)
        val color = sharedPrefs.getInt("color", default)
        // A stored value is kept only if it is 0 or fully opaque. For example, 0x80FF0000 has
        // alpha 128, so colorPrimary is returned instead.
        return if (color == 0 || Color.alpha(color) == 255) {
            color
        } else {
            default
        }
    }

    fun setColor(context: Context, @ColorInt color: Int) {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPrefs.edit().putInt("color", color).apply()
    }

    fun getOneColorStateList(context: Context): ColorStateList {
        val colors = intArrayOf(getColor(context))
        val states = arrayOfNulls<IntArray>(1)
        // An empty state set matches every view state, so the list yields this one color in all
        // states.
        states[0] = IntArray(0)
        return ColorStateList(states, colors)
    }

    fun getOneColorStateList(color: Int): ColorStateList {
        val colors = intArrayOf(color)
        val states = arrayOfNulls<IntArray>(1)
        states[0] = IntArray(0)
        return ColorStateList(states, colors)
    }

    fun hideSoftKeyboard(activity: Activity?) {
        if (activity != null) {
            val view = activity.currentFocus
            // The keyboard is hidden through the focused view's window token, so nothing happens
            // when the activity is null or nothing has focus.
            if (view != null) {
                val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }
}
