/*
 * Edit field that collapses every selection to the end of its text.
 */
package cn.com.dratavo.a_common.app.widget.amountview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText that keeps the cursor after the last character.
 */
class LastInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        val length = text?.length ?: 0
        // Skipping a selection already at the end stops the callback that setSelection itself
        // triggers from looping; null text counts as length 0.
        if (selStart != length || selEnd != length) {
            setSelection(length)
        }
    }
}
