/*
 * Builds and shows a configurable confirm dialog. A Builder collects an icon, title, content text,
 * optional text input, an optional tips checkbox and one or two buttons, then create writes them
 * into an inflated layout inside a CommonDialog. The Builder's context constructor must run first,
 * because it creates the dialog, inflates the layout and sizes the window; the setters only store
 * values. create then reveals and fills the matching views and wires the buttons, whose clicks
 * dismiss the dialog and report the checkbox state, and for input dialogs the trimmed text, to
 * whichever listener was supplied.
 */
package cn.com.dratavo.a_common.app.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import cn.com.dratavo.a_common.R
import com.blankj.utilcode.util.DeviceUtils

class CommonDialog(context: Context, theme: Int) : AppCompatDialog(context, theme) {

    /**
     * Callback for two-button dialogs; onLeftClick and onInputResult have empty default bodies, so
     * an implementer only has to supply onRightClick.
     */
    interface DoubleClickListener {
        fun onLeftClick(selected: Boolean) {}
        fun onRightClick(selected: Boolean)
        /**
         * Called after onRightClick, and only when setInput was used, with the input text trimmed
         * of surrounding whitespace.
         */
        fun onInputResult(result: String) {}
    }

    /**
     * Callback for the one-button form; it fires from the right button, which setSingleButton
     * labels.
     */
    interface SingleClickListener {
        fun onClick(selected: Boolean)
    }

    class Builder {
        private var mContext: Context? = null
        /**
         * Set only by the context constructor; create, findView and isCheckTips all read it, so a
         * Builder made with the no-argument constructor cannot build a dialog.
         */
        private lateinit var dialog: CommonDialog
        private lateinit var layout: View

        // 图标
        private var iconRes = 0

        // 扩展图标
        private var iconExtRes = 0

        // 标题
        private var titleStr: CharSequence = ""

        // 内容
        private var messageStr: CharSequence = ""

        // 输入框
        private var inputStr: CharSequence = ""
        private var inputHintStr: CharSequence = ""
        /**
         * Once setInput sets this, create shows the edit box instead of the content text, and the
         * right button also reports the input.
         */
        private var isInputType = false

        // 提示信息，勾选框
        private var tipsStr: CharSequence = ""

        // 左按钮文字
        private var leftButtonText: CharSequence = ""

        // 右按钮文字
        private var rightButtonText: CharSequence = "确定"

        // 左右按钮事件监听器
        private var doubleButtonClickListener: DoubleClickListener? = null

        // 单个按钮事件监听器
        private var singleButtonClickListener: SingleClickListener? = null

        // 描述文字对齐方式
        private var contentGravity = Gravity.CENTER

        /**
         * Applied to the dialog in create, not when the setter is called.
         */
        private var isCancelable = true

        private var isCanceledOnTouchOutside = true

        /**
         * Leaves dialog and layout unset; only the context constructor initialises them.
         */
        constructor()

        constructor(context: Context) : this() {
            this.mContext = context

            // 初始化Dialog View
            dialog = CommonDialog(
                context,
                R.style.NormalDialog
            )
            // Inflated with a null parent, so the dialog's content view supplies the layout
            // parameters.
            layout = LayoutInflater.from(context).inflate(
                R.layout.layout_custom_dialog,
                null
            )
            dialog.setContentView(layout)

            // 获取屏幕宽、高用于设置对话框显示大小
            val width = context.resources.displayMetrics.widthPixels
            val height = context.resources.displayMetrics.heightPixels
            // 声明对话框参数
            val w =
                if (DeviceUtils.isTablet())
                    // The width fraction depends on device class and orientation; for example a
                    // phone at 1080x2340 is portrait, so w = 1080 * 0.8 = 864 pixels, while a
                    // tablet at 2560x1600 is landscape, so w = 2560 * 0.4 = 1024 pixels.
                    if (width > height) (width * 0.4) else (width * 0.6) // 平板
                else if (width > height) (width * 0.5) else (width * 0.8)   // 普通Android手机、折叠屏手机
            // Only the width is fixed; the height wraps the content. If window is null, no size is
            // set.
            dialog.window?.setLayout(w.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        /**
         * 是否可以取消显示
         */
        fun setCancelable(isCancelable: Boolean): Builder {
            this.isCancelable = isCancelable
            return this
        }

        /**
         * 点击外部是否可以取消显示
         */
        fun setCanceledOnTouchOutside(isCanceledOnTouchOutside: Boolean): Builder {
            this.isCanceledOnTouchOutside = isCanceledOnTouchOutside
            return this
        }

        /**
         * 描述文字对齐
         *
         * @param gravity : Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER
         */
        fun setContentGravity(gravity: Int): Builder {
            contentGravity = gravity
            return this
        }

        fun setIcon(icon: Int): Builder {
            iconRes = icon
            return this
        }

        fun setIconExt(iconExt: Int): Builder {
            iconExtRes = iconExt
            return this
        }

        fun setTitle(titleStr: CharSequence = ""): Builder {
            this.titleStr = titleStr
            return this
        }

        /**
         * Overwrites any gravity given earlier to setContentGravity, falling back to
         * Gravity.CENTER when the argument is omitted.
         */
        fun setContent(message: CharSequence = "", gravity: Int = Gravity.CENTER): Builder {
            messageStr = message
            contentGravity = gravity
            return this
        }

        fun setTipsStr(tipsStr: CharSequence = ""): Builder {
            this.tipsStr = tipsStr
            return this
        }

        fun setInput(inputStr: CharSequence = "", hintStr: CharSequence = ""): Builder {
            // No setter turns input mode off again once this has run.
            isInputType = true
            this.inputStr = inputStr
            inputHintStr = hintStr
            return this
        }

        /**
         * 设置两个按钮
         *
         * @param leftButtonText     左按钮文字
         * @param rightButtonText    右按钮文字
         * @param listener 按钮事件点击
         */
        fun setDoubleButton(
            leftButtonText: CharSequence,
            rightButtonText: CharSequence,
            listener: DoubleClickListener?
        ): Builder {
            this.leftButtonText = leftButtonText
            this.rightButtonText = rightButtonText
            doubleButtonClickListener = listener
            return this
        }

        /**
         * 设置单个按钮
         *
         * @param singleButtonText   中间按钮文字
         * @param listener 按钮事件点击
         */
        fun setSingleButton(
            singleButtonText: CharSequence,
            listener: SingleClickListener
        ): Builder {
            // Only the right button text and single listener are set; create reveals the left
            // button only when leftButtonText is non-empty, which needs setDoubleButton.
            rightButtonText = singleButtonText
            singleButtonClickListener = listener
            return this
        }

        /**
         * 创建两个按钮的Dialog
         *
         * @return CommonDialog Dialog
         */
        fun createTwoButtonDialog(): CommonDialog {
            // Both create variants just call create; which buttons appear depends only on the
            // values stored by setDoubleButton or setSingleButton.
            return create()
        }

        /**
         * 创建单个按钮的Dialog
         *
         * @return CommonDialog Dialog
         */
        fun createSingleButtonDialog(): CommonDialog {
            return create()
        }

        /**
         * 根据条件赋值给控件
         *
         * @return CommonDialog Dialog
         */
        fun create(): CommonDialog {
            // Every stored value is applied here; views whose condition fails keep whatever
            // visibility the layout gives them.
            dialog.setCancelable(isCancelable)
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)

            // Zero means no icon, since resource ids are positive.
            if (iconRes > 0) {
                findView(R.id.iv_icon).visibility = View.VISIBLE
                (findView(R.id.iv_icon) as ImageView).setImageResource(iconRes)
            }
            if (iconExtRes > 0) {
                // INVISIBLE rather than GONE, so the main icon keeps its space; because this runs
                // after the main icon branch, the extended icon wins when both are set.
                findView(R.id.iv_icon).visibility = View.INVISIBLE
                findView(R.id.iv_icon_ext).visibility = View.VISIBLE
                (findView(R.id.iv_icon_ext) as ImageView).setImageResource(iconExtRes)
            }
            if (titleStr.isNotEmpty()) {
                (findView(R.id.tv_title) as AppCompatTextView).visibility = View.VISIBLE
                (findView(R.id.tv_title) as AppCompatTextView).text = titleStr
            }
            // The checkbox is reset to unchecked each time create runs with tips text.
            if (tipsStr.isNotEmpty()) {
                (findView(R.id.cb_tips) as AppCompatCheckBox).visibility = View.VISIBLE
                (findView(R.id.cb_tips) as AppCompatCheckBox).text = tipsStr
                (findView(R.id.cb_tips) as AppCompatCheckBox).isChecked = false
            }
            // In input mode the content text is not shown even if setContent was called.
            if (messageStr.isNotEmpty() && !isInputType) {
                (findView(R.id.tv_content) as AppCompatTextView).visibility = View.VISIBLE
                (findView(R.id.tv_content) as AppCompatTextView).text = messageStr
                (findView(R.id.tv_content) as AppCompatTextView).gravity = contentGravity
            }
            if (isInputType) {
                (findView(R.id.et_input) as EditText).visibility = View.VISIBLE
                (findView(R.id.et_input) as EditText).hint = inputHintStr
                (findView(R.id.et_input) as EditText).setText(inputStr)
                // Keeps the keyboard closed when the dialog opens and pans the window instead of
                // resizing it when the keyboard appears.
                dialog.window?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                )
            }
            // The left button and its divider are revealed together, only when the left text is
            // non-empty.
            if (leftButtonText.isNotEmpty()) {
                findView(R.id.btn_left).visibility = View.VISIBLE
                findView(R.id.btn_divider).visibility = View.VISIBLE
                (findView(R.id.btn_left) as AppCompatTextView).text = leftButtonText
                // Dismisses before calling back, so the listener runs after the dialog is closed.
                findView(R.id.btn_left).setOnClickListener {
                    dialog.dismiss()
                    doubleButtonClickListener?.onLeftClick(
                        isCheckTips()
                    )
                }
            }
            (findView(R.id.btn_right) as AppCompatTextView).text = rightButtonText
            // The right button always gets a click handler and a label, the default text if no
            // button setter was called.
            findView(R.id.btn_right).setOnClickListener {
                // After dismissing, the callbacks run in order: onRightClick, then onClick, then
                // onInputResult for input dialogs; a null listener is skipped.
                dialog.dismiss()
                doubleButtonClickListener?.onRightClick(
                    isCheckTips()
                )
                singleButtonClickListener?.onClick(
                    isCheckTips()
                )
                if (isInputType) {
                    // The Builder still holds the layout after dismiss, so the text is readable
                    // here; for example an entry of "  42 " is reported as "42".
                    val result =
                        (findView(R.id.et_input) as EditText).text.toString().trim()
                    doubleButtonClickListener?.onInputResult(result)
                }
            }
            return dialog
        }

        /**
         * 是否勾选了提示勾选框
         */
        private fun isCheckTips(): Boolean {
            // Reads the checkbox whether or not tips text was set, so without tips it reports the
            // checked state the layout starts with.
            return ((findView(R.id.cb_tips) as CheckBox).isChecked)
        }

        private fun findView(id: Int): View {
            return layout.findViewById(id)
        }
    }

}
