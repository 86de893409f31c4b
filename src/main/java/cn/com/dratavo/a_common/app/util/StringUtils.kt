package cn.com.dratavo.a_common.app.util

/**
 * String checks for input filters, password rules and answer text.
 */
object StringUtils {

    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean = str == null || str.isEmpty()

    @JvmStatic
    fun isNotEmpty(str: CharSequence?): Boolean = !isEmpty(str)

    /** True when the text holds an emoji (a supplementary-plane character or a symbol/dingbat). */
    @JvmStatic
    fun hasEmoji(str: String): Boolean {
        var i = 0
        while (i < str.length) {
            val cp = str.codePointAt(i)
            if (Character.isSupplementaryCodePoint(cp)
                || cp in 0x2600..0x27BF || cp in 0x2300..0x23FF || cp in 0x2B00..0x2BFF
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3
            ) return true
            i += Character.charCount(cp)
        }
        return false
    }

    @JvmStatic
    fun hasSwitchLine(str: String): Boolean = str.contains('\n') || str.contains('\r')

    @JvmStatic
    fun isNumber(str: String): Boolean = str.all { it in '0'..'9' }

    /** True when the text contains an HTML tag such as `<b>` or `</div>`. */
    @JvmStatic
    fun isHtml(str: String): Boolean = Regex("<\\s*/?\\s*[a-zA-Z!][^>]*>").containsMatchIn(str)

    /** True when the text mixes at least two kinds of characters: letters, digits, others. */
    @JvmStatic
    fun isHasTwoType(str: String): Boolean {
        var letter = 0
        var digit = 0
        var other = 0
        str.forEach {
            when {
                it in 'a'..'z' || it in 'A'..'Z' -> letter = 1
                it in '0'..'9' -> digit = 1
                else -> other = 1
            }
        }
        return letter + digit + other >= 2
    }

    /** Sorts a comma-separated answer, e.g. "3,1" gives "1,3". */
    @JvmStatic
    fun sortAnswer(answer: String?): String {
        if (answer.isNullOrEmpty()) return ""
        return answer.split(",").filter { it.isNotEmpty() }
            .sortedWith(compareBy({ it.toIntOrNull() ?: Int.MAX_VALUE }, { it }))
            .joinToString(",")
    }
}
