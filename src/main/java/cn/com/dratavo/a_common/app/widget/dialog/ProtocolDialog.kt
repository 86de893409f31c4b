/*
 * Centered consent dialog whose text holds two tappable titles, each running its own action, plus
 * disagree and agree buttons that each run their action and then close the dialog. Back and
 * outside taps are ignored, so only those two buttons dismiss it.
 */
package cn.com.dratavo.a_common.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.dratavo.a_common.R
import com.blankj.utilcode.util.SpanUtils
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

class ProtocolDialog(
    context: Context,
    actionProtocol01: () -> Unit,
    actionProtocol02: () -> Unit,
    actionDisagree: () -> Unit,
    actionAgree: () -> Unit,
) :
    Dialog(context, R.style.NormalDialog) {
    init {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.dialog_protocol, null)
        val tvProtocol = rootView.findViewById<TextView>(R.id.tv_protocol)

        val color1 = ContextCompat.getColor(context, R.color.color_38C3A1)
        // Each setClickSpan applies to the text appended just before it, so the first bracketed
        // title runs actionProtocol01 and the second actionProtocol02; create() writes the result
        // into tvProtocol.
        SpanUtils.with(tvProtocol)
            .append("您可通过阅读完整的")
            .append("《用户协议》")
            .setClickSpan(color1, false
            ) { actionProtocol01() }
            .append("和")
            .append("《隐私政策》")
            .setClickSpan(color1, false
            ) { actionProtocol02() }
            .append("来了解详细信息。")
            .create()
        rootView.findViewById<View>(R.id.tv_disagree).setOnClickListenerNoRepeat { actionDisagree();dismiss() }
        rootView.findViewById<View>(R.id.btn_agree).setOnClickListenerNoRepeat { actionAgree();dismiss() }
        setContentView(rootView)
        // Width is 80% of the display width, e.g. 1080 px gives 864 px, and the height wraps the
        // content.
        window?.windowManager?.defaultDisplay?.width?.run {
            window?.setLayout((this*0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setGravity(Gravity.CENTER)
    }


}
