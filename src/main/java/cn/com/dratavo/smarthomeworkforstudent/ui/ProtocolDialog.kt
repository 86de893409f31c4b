/*
 * Builds a centred, non-cancellable agreement dialog from dialog_protocol and restyles its text so
 * the part from 《 up to 》 stands out. It routes the three clicks to the caller's lambdas. The
 * protocol link leaves the dialog open, while disagree and agree each run their action and then
 * dismiss. Closing the dialog therefore takes one of those two choices.
 */
package cn.com.dratavo.smarthomeworkforstudent.ui

import android.app.Dialog
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import cn.com.dratavo.smarthomeworkforstudent.R
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

class ProtocolDialog(context: Context,
                     actionProtocol: () -> Unit,
                     actionDisagree: () -> Unit,
                     actionAgree: () -> Unit) : Dialog(context, R.style.NormalDialog) {
    
    private lateinit var tvProtocol: TextView
    private lateinit var tvDisagree: TextView
    private lateinit var btnAgree: Button
    private var mContext = context
    
    init {
        // The argument order differs from the constructor's, but the parameter names match, so
        // each lambda reaches the right handler.
        init(actionProtocol, actionAgree, actionDisagree)
    }
    
    private fun init(actionProtocol: () -> Unit, actionAgree: () -> Unit, actionDisagree: () -> Unit) {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_protocol, null)
        tvProtocol = contentView.findViewById(R.id.tv_protocol)
        tvDisagree = contentView.findViewById(R.id.tv_disagree)
        btnAgree = contentView.findViewById(R.id.btn_agree)
        
        tvProtocol.text = getSpannableString(tvProtocol.text.toString())
        
        setOnclickNoRepeat(tvProtocol, tvDisagree, btnAgree) {
            if (it == tvProtocol) {
                actionProtocol()
            }
            if (it == tvDisagree) {
                actionDisagree()
                dismiss()
            }
            if (it == btnAgree) {
                actionAgree()
                dismiss()
            }
        }
        
        // The content view is set before the window is sized; on a 1080 px display the dialog
        // becomes 864 px wide, and with no window the size is left unchanged.
        setContentView(contentView)
        //获取对话框所在的窗体
        val dialogWindow: Window? = window
        //宽度取屏幕宽度的80%
        val width = (dialogWindow?.windowManager?.defaultDisplay?.width?.times(0.8))?.toInt()
        if (width != null) {
            dialogWindow?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        //不可取消
        setCancelable(false)
        //点击外部不消失
        setCanceledOnTouchOutside(false)
        //居中显示
        dialogWindow?.setGravity(Gravity.CENTER)
    }
    
    
    private fun getSpannableString(text: String): SpannableString {
        val sStr = text
        val spannableStringBuilder = SpannableString(sStr)
        // The text must contain 《 before 》: a missing mark gives index -1, which setSpan rejects.
        val startIndex1 = sStr.indexOf("《")
        val endIndex1 = sStr.indexOf("》")
        spannableStringBuilder.setSpan(TextAppearanceSpan(context,
                R.style.style_text_9C9C9C_14), 0,
                startIndex1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The highlighted span runs from 《 up to but not including 》, so 》 itself falls in the
        // trailing grey span.
        spannableStringBuilder.setSpan(TextAppearanceSpan(context,
                R.style.style_text_576C93_14), startIndex1,
                endIndex1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(TextAppearanceSpan(context,
                R.style.style_text_9C9C9C_14), endIndex1,
                sStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableStringBuilder
    }
    
}
