/*
 * Builds an update prompt whose layout and behavior depend on dialogStyle: 1 asks the user to
 * upgrade, 2 reports the installed version as too high and offers a solution, and any other value
 * shows the new version with its description. In every case the confirm button runs the supplied
 * action and then dismisses, while the cancel button only dismisses.
 */
package cn.com.dratavo.b_module_mine.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import cn.com.dratavo.a_common.data.model.bean.UpdateInfo
import cn.com.dratavo.b_module_mine.R

import com.blankj.utilcode.util.AppUtils

import java.util.Locale

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

/**
 * 更新弹窗
 */
class UpdateDialog(
    private var mContext: Context,
    private var updateInfo: UpdateInfo,
    private var dialogStyle: Int,
    action: () -> Unit,
) : Dialog(mContext, R.style.NormalDialog) {
    /**
     * The action is not kept as a field; it reaches the click handlers only through this call,
     * which runs after the constructor properties are assigned.
     */
    init {
        init(action)
    }

    private fun init(
        action: () -> Unit,
    ) {
        if (dialogStyle == 1 || dialogStyle == 2){
            val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_normal, null).apply {
                val normalTitle = findViewById<TextView>(R.id.tv_update_version)
                val normalDesc = findViewById<TextView>(R.id.tv_update_content)
                val normalBtnUpdate = findViewById<TextView>(R.id.btn_update)
                val normalBtnCancel = findViewById<TextView>(R.id.btn_cancel)
                when(dialogStyle){
                    1 -> {
                        // A null versionName makes the safe call yield null, which the string
                        // template prints as the text null.
                        normalTitle.text = "版本过低，请更新至${updateInfo.versionName?.uppercase(Locale.getDefault())}"
                        normalDesc.text = "当前版本：V${AppUtils.getAppVersionName()}"
                        normalBtnUpdate.text = mContext.getString(R.string.btn_update)
                    }
                    2 -> {
                        normalTitle.text = "版本过高，请点击查看解决方案"
                        normalDesc.text = "当前版本：V${AppUtils.getAppVersionName()}"
                        normalBtnUpdate.text = mContext.getString(R.string.btn_solution)
                    }
                }
                // action runs before dismiss, so it executes while the dialog is still showing.
                normalBtnUpdate.setOnClickListenerNoRepeat {
                    action()
                    dismiss()
                }
                normalBtnCancel.setOnClickListenerNoRepeat {
                    dismiss()
                }
            }
            setContentView(view)
            // Width is 80% of the display width, e.g. 1080 px gives 864; if the window or display
            // is unavailable, the layout is left unchanged.
            window?.windowManager?.defaultDisplay?.let {
                window?.setLayout((it.width * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // Styles 1 and 2 cannot be closed by back or outside taps, so one of the two buttons
            // must be pressed.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        } else{
            val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null).apply {
                val versionTextView = findViewById<TextView>(R.id.tv_update_version)
                val contentTextView = findViewById<TextView>(R.id.tv_update_content)
                val btnUpdate = findViewById<Button>(R.id.btn_update)
                val btnCancel = findViewById<Button>(R.id.btn_cancel)
                versionTextView.text = "新版本${updateInfo.versionName?.uppercase(Locale.getDefault())}"
                contentTextView.text = updateInfo.description
                setOnclickNoRepeat(btnUpdate, btnCancel) {
                    when (it) {
                        btnUpdate -> {
                            action()
                            dismiss()
                        }
                        btnCancel -> dismiss()
                    }
                }
            }
            setContentView(view)
            // The fallback style fills the whole window and, unlike styles 1 and 2, can be
            // cancelled by back or an outside tap.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
        window?.setGravity(Gravity.CENTER)
    }
}
