package cn.com.dratavo.a_common.app.easyfloat.floatingview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import cn.com.dratavo.a_common.app.config.ENV

/**
 * Floating ball that shows the pen-stroke upload state (LiveBus "class_live_pen_upload_status"):
 * 1 = uploading, 2 = upload failed, strokes kept. The sender posts 1 for every package it sends,
 * so when no 1 has come for [IDLE_MS] the upload is over and the ball hides again.
 * ENV.FLOAT_UPLOADING follows the uploading state.
 */
class PenUploadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val finishUploading = Runnable {
        ENV.FLOAT_UPLOADING = false
        visibility = GONE
    }

    init {
        val density = resources.displayMetrics.density
        val padH = (12 * density).toInt()
        val padV = (6 * density).toInt()
        setPadding(padH, padV, padH, padV)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        background = GradientDrawable().apply {
            cornerRadius = 16 * density
            setColor(Color.parseColor("#99000000"))
        }
        visibility = GONE
    }

    fun updateStatus(type: Int) {
        removeCallbacks(finishUploading)
        when (type) {
            1 -> {
                ENV.FLOAT_UPLOADING = true
                text = "笔迹上传中…"
                visibility = VISIBLE
                postDelayed(finishUploading, IDLE_MS)
            }
            2 -> {
                ENV.FLOAT_UPLOADING = false
                text = "笔迹上传失败"
                visibility = VISIBLE
            }
            else -> finishUploading.run()
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(finishUploading)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val IDLE_MS = 3000L
    }
}
