/*
 * Helpers for showing questions: a cached icon font, conversion of answer numbers to letters,
 * true/false labels, and string lookup through the application's resources.
 */
package cn.com.dratavo.a_common.app.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.TextUtils

import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.application.BaseApplication

object QuestionUtils {
    private var iconFont: Typeface? = null

    fun getIconFontTypeface(context: Context): Typeface? {
        // The font is loaded once and cached. If loading fails it stays null, and the next call
        // tries again.
        if (iconFont == null) {
            try {
                iconFont = Typeface.createFromAsset(context.assets, "iconfont/iconfont.ttf")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return iconFont
    }


    fun num2Char(input: String): String {
        if (TextUtils.isEmpty(input)) {
            return input
        }
        var result = input
        try {
            val num = Integer.valueOf(input)
            // Adds 64 to map numbers to letters, so "1" gives "A" and "3" gives "C". Non-numeric
            // input, or a result outside 65..95, returns the input unchanged.
            val letter = num + 64
            if (65 <= letter && letter <= 95) {
                result = letter.toChar().toString()
            }
        } catch (e: Exception) {

        }

        return result
    }

    fun num2CharByJudge(input: String): String {
        if (TextUtils.isEmpty(input)) {
            return input
        }
        try {
            val result: Int
            // Only "1" maps to the right-answer label; any other non-empty input gets the error
            // label.
            if ("1" == input) {
                result = R.string.answer_judge_right
            } else {
                result = R.string.answer_judge_error
            }
            return QuestionUtils.getString(result)
        } catch (e: Exception) {
            e.printStackTrace()
            return input
        }

    }

    fun getString(id: Int): String {
        try {
            return BaseApplication.app.resources.getString(id)
        } catch (io: Resources.NotFoundException) {
            return ""
        }

    }

    fun debug(debug: String) {
    }
}
