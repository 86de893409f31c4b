/*
 * Shows the pen list dialog as a non-cancelable fragment that still closes on back, ignoring calls
 * made within 1000 ms of the last successful show.
 */
package cn.com.dratavo.a_common.dmpen.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import androidx.fragment.app.FragmentManager

object PenDialogHelper {

    private val TAG_FRAGMENT = "penListDialog"
    private var lastTime = 0L

    fun showDialog(fragmentManager: FragmentManager): PenDialogFragment? {
        // Example: a show at t=0 succeeds, a call at 800 ms returns null, and one at 1200 ms shows
        // again; lastTime is updated only on success.
        if (System.currentTimeMillis() - lastTime < 1000) {
            return null
        }
        lastTime = System.currentTimeMillis()

        val dialog = PenDialogFragment()
        // showNow creates the dialog synchronously, so the dialog?. settings that follow can take
        // effect right away.
        dialog.showNow(fragmentManager, TAG_FRAGMENT)
        dialog.isCancelable = false
        dialog.dialog?.setCancelable(false)
        dialog.dialog?.setCanceledOnTouchOutside(false)
        // Back is handled by hand because cancelable false blocks the default back dismissal;
        // returning true consumes the key.
        dialog.dialog?.setOnKeyListener keyEvent@{ _: DialogInterface?, keyCode: Int, _: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                return@keyEvent true
            }
            false
        }
        return dialog
    }

}
