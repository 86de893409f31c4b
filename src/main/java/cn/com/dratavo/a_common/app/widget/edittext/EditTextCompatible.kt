/*
 * Builds an edit field that, during construction, takes its hosting activity and window decor
 * view, grabs focus, asks the input method to show the keyboard, and then replaces the field's
 * input filters. The length limit comes from the raw android:maxLength attribute. When that
 * attribute is set, a LengthFilter holding it is installed ahead of BlankSpaceFilter, and
 * setMaxLength later changes that same instance in place. Each inner filter rejects an insertion
 * by showing a toast and returning an empty string. It accepts an insertion by returning the
 * source unchanged or null, as the InputFilter contract allows.
 */
package cn.com.dratavo.a_common.app.widget.edittext

import android.app.Activity
import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.util.StringUtils

class EditTextCompatible @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {
    /**
     * Filled by init(). These declarations sit above the init block so their null initialisers run
     * first: Kotlin runs initialisers and init blocks in source order, and a null assigned later
     * would wipe the values init() set.
     */
    private var activity: Activity? = null
    private var decorView: View? = null
    private var lengthFilter: LengthFilter? = null
    private var blankSpaceFilter: BlankSpaceFilter? = null
    private var numberFilter: NumberFilter? = null

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // The context must be an Activity; any other context makes this cast throw while the view
        // is being created.
        activity = context as Activity
        decorView = activity!!.window.decorView
        showSoftInputFromWindow(this)
        // Without attributes there is no maxLength to read
        val maxLength = attrs?.getAttributeIntValue(
            "http://schemas.android.com/apk/res/android",
            "maxLength",
            -1
        ) ?: -1
        // A declared maxLength of 0 still creates a filter, and with max 0 every insertion is
        // rejected.
        if (maxLength > -1) {
            lengthFilter = LengthFilter(maxLength, context)
        }
        blankSpaceFilter = BlankSpaceFilter(context)
        numberFilter = NumberFilter(context)
        setEditTextFilters()
    }

    /**
     * Assigning filters replaces the whole array, so the length filter (when present) and the
     * blank-space filter are the ones that stay active, replacing whatever the XML maxLength installed.
     */
    private fun setEditTextFilters() {
        val list = ArrayList<InputFilter>()
        if (lengthFilter != null) {
            list.add(lengthFilter!!)
        }
        if (blankSpaceFilter != null) {
            list.add(blankSpaceFilter!!)
        }
        val os = list.toTypedArray()
        filters = os
    }

    /**
     * Works only when the XML declared maxLength, because otherwise lengthFilter is null and the
     * !! throws. The new limit applies from the next edit, since the same filter object is already
     * in the filters array.
     */
    fun setMaxLength(max_count: Int) {
        lengthFilter!!.max = max_count
    }

    fun showSoftInputFromWindow(editText: EditTextCompatible) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    init {
        init(context, attrs, defStyleAttr)
    }

    inner class LengthFilter(var max: Int, private val context: Context) :
        InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // keep is how many characters still fit once the replaced range is removed. With max
            // 10, 8 characters present and nothing selected, keep = 10 - (8 - 0) = 2, so typing or
            // pasting "abc" is cut to "ab". Replacing a 3-character selection instead gives keep
            // 5, and "abc" passes whole.
            val keep = max - (dest.length - (dend - dstart))
            return if (keep <= 0) {
                Toast.makeText(context, "不能输入超过${max}个字！", Toast.LENGTH_SHORT).show()
                ""
            } else if (keep >= end - start) {
                null // keep original
            } else {
                var end = keep + start
                // Steps back one character when the cut would end on the high half of a surrogate
                // pair, so a pair is never split. If stepping back leaves nothing, the insertion
                // is dropped.
                if (Character.isHighSurrogate(source[end - 1])) {
                    if (--end == start) {
                        return ""
                    }
                }
                source.subSequence(start, end)
            }
        }
    }

    inner class EmojiBlankFilter(private val context: Context) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            if (StringUtils.hasEmoji(source.toString())) {
                Toast.makeText(context, context.getString(R.string.no_emoji), Toast.LENGTH_SHORT)
                    .show()
                return ""
            }
            return source
        }
    }

    inner class BlankSpaceFilter(private val context: Context) :
        InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Emoji are checked before newlines, and either failure drops the whole inserted
            // chunk, so a paste containing one newline inserts nothing.
            if (StringUtils.hasEmoji(source.toString())) {
                Toast.makeText(context, context.getString(R.string.no_emoji), Toast.LENGTH_SHORT)
                    .show()
                return ""
            }
            return if (StringUtils.hasSwitchLine(source.toString())) {
                Toast.makeText(context, context.getString(R.string.no_newline), Toast.LENGTH_SHORT)
                    .show()
                ""
            } else source
        }
    }

    inner class NumberFilter(private val context: Context) : InputFilter {
        private var source: CharSequence? = null
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // The whole inserted chunk is judged by StringUtils.isNumber, so a paste that fails
            // the check inserts nothing.
            return if (!StringUtils.isNumber(source.toString())) {
                Toast.makeText(context, context.getString(R.string.only_number), Toast.LENGTH_SHORT)
                    .show()
                ""
            } else {
                source
            }
        }
    }

    companion object {
        private const val CHINESE = 1
        private const val ENGLISH = 2
    }
}
