/*
 * Centered loading box that shows a message and cannot be closed by back or outside taps; it is a
 * square whose side comes from the dp_150 dimension.
 */
package cn.com.dratavo.a_common.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import cn.com.dratavo.a_common.R

class LoadingDialog(context: Context, message: String) :
    Dialog(context, R.style.NormalDialog) {

    private val rootView: View =
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null)

    init {
        rootView.findViewById<TextView>(R.id.loading_tips).text = message
        setContentView(rootView)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val size = context.resources.getDimension(R.dimen.dp_150).toInt()
        window?.setLayout(size, size)
        window?.setGravity(Gravity.CENTER)
    }


    /**
     * Replaces the construction-time text before showing, so one instance can be reused with
     * different messages.
     */
    fun show(message: String) {
        rootView.findViewById<TextView>(R.id.loading_tips).text = message
        super.show()
    }
}
