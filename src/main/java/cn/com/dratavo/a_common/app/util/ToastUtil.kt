/*
 * Shows short toasts through the com.hjq.toast ToastUtils with a custom black style, and retries
 * with the blankj ToastUtils when the hjq call throws any Exception. init registers that style
 * with the Application, and the show methods skip empty input before trying either library.
 */
package cn.com.dratavo.a_common.app.util

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import androidx.annotation.StringRes
import com.hjq.toast.ToastUtils
import com.hjq.toast.style.BlackToastStyle

object ToastUtil {

    class AppToastStyle : BlackToastStyle() {
        /**
         * Converts 16dp to whole pixels for the current density, so at density 2.0 this returns
         * 32; vertical padding uses the same value.
         */
        override fun getHorizontalPadding(context: Context): Int {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
        }
        override fun getVerticalPadding(context: Context): Int {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
        }

        /**
         * Returning 0 gives the toast no extra Z lift.
         */
        override fun getTranslationZ(context: Context): Float {
            return 0f
        }
    }

    fun init(application: Application){
        ToastUtils.init(application,AppToastStyle())
    }

    fun show(text: CharSequence?){
        showShort(text)
    }

    fun showShort(text: CharSequence?) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) return
        try {
            ToastUtils.showShort(text)
        } catch (e: Exception) {
            com.blankj.utilcode.util.ToastUtils.showShort(text)
        }
    }

    fun showShort(@StringRes stringId: Int?) {
        // Null and 0 are both skipped, since 0 is never a valid Android resource id.
        if (null == stringId||0 == stringId) return
        try {
            ToastUtils.showShort(stringId)
        } catch (e: Exception) {
            com.blankj.utilcode.util.ToastUtils.showShort(stringId)
        }
    }
}
