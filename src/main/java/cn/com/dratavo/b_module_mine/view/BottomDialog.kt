/*
 * Shows a bottom-anchored, full-width dialog with three photo actions and a cancel option; taps on
 * the three actions are forwarded to the BottomListener, while cancel dismisses. Both constructors
 * store the context and then call init, which inflates the layout, binds the clicks and sizes the
 * window.
 */
package cn.com.dratavo.b_module_mine.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import cn.com.dratavo.b_module_mine.R

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * 相册和拍照选择
 */
class BottomDialog : Dialog {

    private var takePhotoTextView: TextView? = null
    private var selectPhotoTextView: TextView? = null
    private var savePhotoTextView: TextView? = null
    private var cancelTextView: TextView? = null
    private var mContext: Context
    /**
     * Stays null with the one-argument constructor, in which case the three action taps do
     * nothing.
     */
    private var listener: BottomListener? = null

    constructor(context: Context) : super(context, R.style.NormalDialog) {
        mContext = context
        init()
    }

    constructor(context: Context, listener: BottomListener?) : super(context, R.style.NormalDialog) {
        this.listener = listener
        mContext = context
        init()
    }

    private fun init() {
        val contentView = LayoutInflater.from(mContext).inflate(
            R.layout.dialog_select_head_photo, null
        )
        takePhotoTextView = contentView.findViewById(R.id.tv_take_photo)
        selectPhotoTextView = contentView.findViewById(R.id.tv_album)
        savePhotoTextView = contentView.findViewById(R.id.tv_save_photo)
        cancelTextView = contentView.findViewById(R.id.tv_cancel)
        // Action taps leave the dialog open; only cancel, a tap outside or back closes it, so a
        // listener must dismiss the dialog itself if that is wanted.
        setOnclickNoRepeat(takePhotoTextView, selectPhotoTextView, savePhotoTextView, cancelTextView) {
            when (it) {
                takePhotoTextView -> {
                    listener?.takePhoto()
                }
                selectPhotoTextView -> {
                    listener?.selectFromAlbum()
                }
                savePhotoTextView -> {
                    listener?.savePhoto()
                }
                cancelTextView -> dismiss()
            }
        }
        setContentView(contentView)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // Sizing is applied after setContentView, so the window spans the screen width, wraps its
        // content height and sits at the bottom.
        val window = window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    interface BottomListener {
        fun takePhoto()
        fun selectFromAlbum()
        fun savePhoto()

    }
}
