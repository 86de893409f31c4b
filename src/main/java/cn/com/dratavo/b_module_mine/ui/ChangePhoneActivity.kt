/*
 * Lets the signed-in user replace their phone number by requesting a verification code for the
 * typed number and then submitting the number and the code together. Handlers set up in initView
 * check the input and call the VMModifyPswAndPhone view model, and createObserver reacts to its
 * two results. A sent code starts a one-minute countdown on the request button. A successful
 * update writes the new number into the cached user before leaving the screen.
 */
package cn.com.dratavo.b_module_mine.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.afterTextChange
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.PhoneRegexUtils
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMModifyPswAndPhone
import kotlinx.android.synthetic.main.fragment_change_phone.*

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

/**
 *    desc   : 修改手机号
 */
class ChangePhoneActivity : BaseActivity<VMModifyPswAndPhone>() {

    /**
     * Holds the running countdown so onDestroy can cancel it; it stays null until the first
     * successful code request.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Total countdown of 60 000 ms; startCountDown divides it by 1000 to get the 60 shown in the
     * first seconds label.
     */
    private val COUNT_TIME = 1000 * 60L
    private val INTERVAL = 1000L //1 seconds

    override fun layoutId() = R.layout.fragment_change_phone

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(getString(R.string.title_change_phone))
        setOnclickNoRepeat(
            tv_get_identifycode,
            btn_submit,
            img_delete_phone,
            img_delete_code
        ) {
            when (it) {
                tv_get_identifycode -> {
                    //获取验证码
                    getIdentifyCode()
                }
                btn_submit -> {
                    //修改手机号
                    changePhone()
                }
                img_delete_phone -> {
                    et_phone.setText("")
                }
                img_delete_code -> {
                    et_code.setText("")
                }

            }
        }

        // Each watcher shows its clear icon only while its field has text, then rechecks the
        // submit button's look.
        et_phone.afterTextChange {
            if (TextUtils.isEmpty(et_phone.text.toString())) {
                img_delete_phone.visibility = View.GONE
            } else {
                img_delete_phone.visibility = View.VISIBLE
            }
            checkSubmitBtn()
        }
        et_code.afterTextChange {
            if (TextUtils.isEmpty(et_code.text.toString())) {
                img_delete_code.visibility = View.GONE
            } else {
                img_delete_code.visibility = View.VISIBLE
            }
            checkSubmitBtn()
        }
    }

    /**
     * Only changes opacity, full when both fields have text and 0.6 otherwise; clicks still reach
     * changePhone, which does its own checks.
     */
    private fun checkSubmitBtn() {
        if (!TextUtils.isEmpty(et_phone.text.toString()) &&
            !TextUtils.isEmpty(et_code.text.toString())
        ) {
            btn_submit.alpha = 1f
        } else {
            btn_submit.alpha = 0.6f
        }
    }

    /**
     *  获取验证码
     */
    private fun getIdentifyCode() {
        val phone = et_phone.text.toString()
        if (!PhoneRegexUtils.isPhoneNumber(phone)) {
            showToast(R.string.tip_input_right_phone)
            return
        }
        showLoading("正在获取...")
        // The literal "12" is passed through unchanged along with the phone number.
        mViewModel.getIdentifyCode(phone, "12")
    }

    /**
     *  修改登录手机号
     */
    private fun changePhone() {
        // Checks stop at the first failure with a toast, in this order: network, phone format,
        // same as the cached number, empty code.
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            showToast(R.string.tip_net_error)
            return
        }

        val newPhone = et_phone.text.toString()
        val oldPhone = CacheUtil.getUser()?.mobileNo ?: ""
        val code = et_code.text.toString()
        if (!PhoneRegexUtils.isPhoneNumber(newPhone)) {
            showToast(R.string.tip_input_right_phone)
            return
        }
        if (oldPhone == newPhone) {
            showToast(R.string.tip_input_phone_same)
            return
        }
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.tip_input_right_identify_code)
            return
        }
        mViewModel.updateMobile(newPhone, code)
    }

    override fun createObserver() {

        mViewModel.identifyCodeData.observe(mActivity) {
            dismissLoading()
            if (it.isSuccess) {
                showToast(R.string.identify_get_success)
                // The countdown starts only after a successful result, so a failed request leaves
                // the button usable at once.
                startCountDown()
            } else {
                showToast(R.string.identify_get_fail)
            }
        }

        mViewModel.updateMobileData.observe(mActivity) {
            if (it.isSuccess) {
                showToast(R.string.tip_change_phone_success)
                // The cache is updated and the refresh event posted only when a user is cached,
                // but the screen closes on any success.
                val userInfo = CacheUtil.getUser()
                if(userInfo != null){
                    userInfo.mobileNo = et_phone.text.toString()
                    CacheUtil.setUser(userInfo)
                    LiveBus.get().postEvent("mine_refer_user_info", true)
                }
                navUp()
            } else {
                showToast(it.errorMsg)
            }
        }

    }

    private fun startCountDown() {
        // count starts at 60 and drops by one per tick, so the labels read 60 s, 59 s and so on;
        // the button stays disabled until onFinish re-enables it.
        var count: Long = COUNT_TIME / 1000
        countDownTimer = object : CountDownTimer(COUNT_TIME, INTERVAL) {
            override fun onFinish() {
                // The synthetic view lookup can yield null once the view is gone, so both
                // callbacks return early instead of touching it.
                if (tv_get_identifycode == null) return
                tv_get_identifycode.text = getString(R.string.identify_re_get)
                tv_get_identifycode.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                if (tv_get_identifycode == null) return
                tv_get_identifycode.text =
                    getString(R.string.identify_has_send) + " (" + count + " s)"
                tv_get_identifycode.isEnabled = false
                count--
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick and onFinish calls after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        countDownTimer = null
    }

}
