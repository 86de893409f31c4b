/*
 * Checks whether a string is exactly eleven digits starting with 1, compiling the pattern on every
 * call.
 */
package cn.com.dratavo.a_common.app.util

import java.util.regex.Pattern

object PhoneRegexUtils {
    private val mobilePhoneRegex = "^(1)\\d{10}$"

    /**
     * 手机验证
     */
    fun isPhoneNumber(phoneNumber: String): Boolean {
        val pattern = Pattern.compile(mobilePhoneRegex)
        val matcher = pattern.matcher(phoneNumber)
        return matcher.matches()
    }
}
