/*
 * Lets the user change their password using three fields: the old password, the new password and
 * its confirmation. initView wires the clear icons and text watchers, and the submit button runs
 * updatePassword, which validates the input locally before calling the VMModifyPswAndPhone view
 * model. createObserver handles the result: on success the cached session is cleared and the login
 * screen is opened, otherwise the server's error message is shown.
 */
package cn.com.dratavo.b_module_mine.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.afterTextChange
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.StringUtils
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMModifyPswAndPhone
import kotlinx.android.synthetic.main.fragment_modify_psw.*

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

/**
 *    desc   : 修改密码
 */
class ChangePswActivity : BaseActivity<VMModifyPswAndPhone>() {

    override fun layoutId() = R.layout.fragment_modify_psw

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(getString(R.string.mine_modify_psw))
        // The pairing is as the code has it: img_delete_code clears et_new_psw and
        // img_delete_password clears et_new_psw_confirm.
        setOnclickNoRepeat(btn_submit, img_delete_code, img_delete_password, img_delete_old_psw) {
            when (it) {
                btn_submit -> {
                    updatePassword()
                }
                img_delete_old_psw -> {
                    et_old_psw.setText("")
                }
                img_delete_code -> {
                    et_new_psw.setText("")
                }
                img_delete_password -> {
                    et_new_psw_confirm.setText("")
                }
            }
        }
        // Each watcher toggles its own clear icon and rechecks the submit button's opacity.
        et_old_psw.afterTextChange {
            if (TextUtils.isEmpty(et_old_psw.text.toString())) {
                img_delete_old_psw.visibility = View.GONE
            } else {
                img_delete_old_psw.visibility = View.VISIBLE
            }
            checkSubmitBtn()
        }

        et_new_psw.afterTextChange {
            if (TextUtils.isEmpty(et_new_psw.text.toString())) {
                img_delete_code.visibility = View.GONE
            } else {
                img_delete_code.visibility = View.VISIBLE
            }
            checkSubmitBtn()
        }

        et_new_psw_confirm.afterTextChange {
            if (TextUtils.isEmpty(et_new_psw_confirm.text.toString())) {
                img_delete_password.visibility = View.GONE
            } else {
                img_delete_password.visibility = View.VISIBLE
            }
            checkSubmitBtn()
        }

    }

    /**
     * Full opacity only when all three fields have text, 0.6 otherwise; it never disables the
     * button, so updatePassword repeats the emptiness checks.
     */
    private fun checkSubmitBtn() {
        if (!TextUtils.isEmpty(et_old_psw.text.toString()) &&
            !TextUtils.isEmpty(et_new_psw.text.toString()) &&
            !TextUtils.isEmpty(et_new_psw_confirm.text.toString())
        ) {
            btn_submit.alpha = 1f
        } else {
            btn_submit.alpha = 0.6f
        }
    }


    private fun updatePassword() {
        // Checks stop at the first failure with a toast, in this order: network, each field empty,
        // HTML in the new password, length, character types, then the confirmation match.
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            showToast(R.string.tip_net_error)
            return
        }

        val oldPsw = et_old_psw.text.toString()
        val newPsw = et_new_psw.text.toString()
        val confirmPsw = et_new_psw_confirm.text.toString()

        if (TextUtils.isEmpty(oldPsw)) {
            showToast(R.string.tip_input_old_psw)
            return
        }

        if (TextUtils.isEmpty(newPsw)) {
            showToast(R.string.tip_input_new_password)
            return
        }

        if (TextUtils.isEmpty(confirmPsw)) {
            showToast(R.string.tip_input_new_password_confirm)
            return
        }

        if (StringUtils.isHtml(newPsw)) {
            showToast(R.string.tip_input_psw_no_html)
            return
        }
        // Length must be 8 to 24 inclusive, so 7 or 25 characters are rejected while 8 and 24
        // pass.
        if (newPsw.length < 8 || newPsw.length > 24) {
            showToast(R.string.tip_input_psw_less_eight)
            return
        }
        if (!StringUtils.isHasTwoType(newPsw)) {
            showToast(R.string.tip_input_psw_only_one_type)
            return
        }

        // The match is checked last, so a mismatch is reported only once the new password itself
        // is acceptable.
        if (!TextUtils.equals(newPsw, confirmPsw)) {
            showToast(R.string.tip_input_psw_different)
            return
        }
        // The confirmation is sent as well, even though it equals newPsw at this point.
        mViewModel.updatePassword(oldPsw, newPsw, confirmPsw)
    }


    override fun createObserver() {

        mViewModel.updatePasswordData.observe(mActivity) {
            if (it.isSuccess) {
                showToast(R.string.tip_modify_password_success)
                val bundle = Bundle()
                bundle.putInt("currentItem", 1)
                // the toast asks to log in again, so the old session ends here
                CacheUtil.logout()
                nav(mActivity, "/login/LoginActivity", bundle)
            } else {
                // On failure the user stays on the form with the input kept and sees the server's
                // message.
                showToast(it.errorMsg)
            }
        }
    }
}
