/*
 * Lets the user change their password through three fields: the old password, the new password and
 * its confirmation. Each field's clear icon shows only while that field has text, and the submit
 * button is dimmed unless all three are filled. Submitting checks the network, then validates the
 * fields in a fixed order and toasts the first failure. Only when every check passes is the view
 * model called. Its updatePasswordData result is observed: success goes to the login route, and
 * failure toasts the returned message.
 */
package cn.com.dratavo.b_module_mine.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.afterTextChange
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.util.StringUtils
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMModifyPswAndPhone
import kotlinx.android.synthetic.main.fragment_modify_psw.*
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

class ModifyPswFragment : BaseFragment<VMModifyPswAndPhone>() {

    override fun layoutId() = R.layout.fragment_modify_psw

    override fun initView(savedInstanceState: Bundle?) {
        tv_title.text = getString(R.string.mine_modify_psw)
        initListener()
    }


    private fun initListener() {
        // One handler covers back, submit and the three clear icons, dispatched by which view was
        // clicked.
        setOnclickNoRepeat(app_common_back, btn_submit,img_delete_code, img_delete_password, img_delete_old_psw ) {
            when (it) {
                app_common_back-> navUp()

                btn_submit-> updatePassword()

                img_delete_old_psw-> et_old_psw.setText("")

                // img_delete_code clears the new-password field, not a code field.
                img_delete_code-> et_new_psw.setText("")

                img_delete_password-> et_new_psw_confirm.setText("")
            }
        }

        // Each of the three watchers keeps its own clear icon in step with its field and then
        // re-evaluates the submit button.
        et_old_psw.afterTextChange {
            if(TextUtils.isEmpty(et_old_psw.text.toString())){
                img_delete_old_psw.visibility = View.GONE
            }else{
                img_delete_old_psw.visibility = View.VISIBLE
            }

            checkSubmitBtn()
        }

        et_new_psw.afterTextChange {
            if(TextUtils.isEmpty(et_new_psw.text.toString())){
                img_delete_code.visibility = View.GONE
            }else{
                img_delete_code.visibility = View.VISIBLE
            }

            checkSubmitBtn()
        }

        et_new_psw_confirm.afterTextChange {
            if(TextUtils.isEmpty(et_new_psw_confirm.text.toString())){
                img_delete_password.visibility = View.GONE
            }else{
                img_delete_password.visibility = View.VISIBLE
            }

            checkSubmitBtn()
        }

    }

    /**
     * This only changes the button's alpha and never disables it, so taps still reach
     * updatePassword, which repeats the emptiness checks.
     */
    private fun checkSubmitBtn(){
        if(!TextUtils.isEmpty(et_old_psw.text.toString()) &&
            !TextUtils.isEmpty(et_new_psw.text.toString()) &&
            !TextUtils.isEmpty(et_new_psw_confirm.text.toString())){
            btn_submit.alpha = 1.0F
        }else{
            btn_submit.alpha = 0.6F
        }
    }
    /**
     * 修改密码
     */
    private fun updatePassword() {
        // Connectivity is checked before any field, so offline users see the network toast even
        // with empty inputs.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showToast(R.string.tip_net_error)
            return
        }
        val oldPassword = et_old_psw.text.toString()
        val newPassword = et_new_psw.text.toString()
        val newPasswordConfirm = et_new_psw_confirm.text.toString()
        if (TextUtils.isEmpty(oldPassword)) {
            showToast(R.string.tip_input_old_psw)
            return
        }

        if (TextUtils.isEmpty(newPassword)) {
            showToast(R.string.tip_input_new_password)
            return
        }

        if (TextUtils.isEmpty(newPasswordConfirm)) {
            showToast(R.string.tip_input_new_password_confirm)
            return
        }

        //包含html，禁止提交
        if (StringUtils.isHtml(newPassword)) {
            showToast(R.string.tip_input_psw_no_html)
            return
        }

        //少于8位或多于24位禁止提交
        if (newPassword.length < 8 || newPassword.length > 24) {
            showToast(R.string.tip_input_psw_less_eight)
            return
        }

        //小于两种类型，禁止提交
        if (!StringUtils.isHasTwoType(newPassword)) {
            showToast(R.string.tip_input_psw_only_one_type)
            return
        }

        //两次密码不一致
        if (!TextUtils.equals(newPassword, newPasswordConfirm)) {
            showToast(R.string.tip_input_psw_different)
            return
        }

        // The confirmation is passed along too, although it is already known to equal newPassword.
        mViewModel.updatePassword(oldPassword,newPassword, newPasswordConfirm)
    }

    override fun createObserver() {
        mViewModel.updatePasswordData.observe(viewLifecycleOwner, Observer { resultState ->
            if (resultState.isSuccess) {
                showToast(R.string.tip_modify_password_success)
                val bundle  = Bundle()
                // The login route receives currentItem = 1 in its bundle.
                bundle.putInt("currentItem",1)
                nav(mActivity,"/login/LoginActivity", bundle)
            } else {
                // Any result that is not a success shows the server-provided errorMsg directly.
                showToast(resultState.errorMsg)
            }
        })
    }
}
