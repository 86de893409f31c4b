/*
 * Lets the user replace the cached account's mobile number with a new number confirmed by a
 * verification code. Clicks and text edits are handled in the fragment: the phone and code are
 * checked locally, then handed to the view model's getIdentifyCode and updateMobile. Results come
 * back through two LiveData observers registered in createObserver. A successful code request
 * starts a 60-second countdown on the get-code label. A successful update saves the new number
 * into the cached user, posts it to eventViewModel, navigates up and selects main tab item 3.
 */
package cn.com.dratavo.b_module_mine.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.com.dratavo.a_common.app.ext.afterTextChange
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.PhoneRegexUtils
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMModifyPswAndPhone
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

class ChangePhoneFragment :BaseFragment<VMModifyPswAndPhone>() {
    override fun layoutId() = R.layout.fragment_change_phone


    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.title_change_phone)
        initListener()
    }

    private fun initListener() {
        // One no-repeat click handler is shared by five views. The when block matches the clicked
        // view against the same views looked up again by id, so each id maps to one action.
        setOnclickNoRepeat(requireView().findViewById<FrameLayout>(R.id.app_common_back)
                ,requireView().findViewById<TextView>(R.id.tv_get_identifycode)
                ,requireView().findViewById<Button>(R.id.btn_submit)
                ,requireView().findViewById<ImageView>(R.id.img_delete_phone)
                ,requireView().findViewById<ImageView>(R.id.img_delete_code)){

            when (it) {
                requireView().findViewById<FrameLayout>(R.id.app_common_back) -> {
                    navUp()
                }
                requireView().findViewById<TextView>(R.id.tv_get_identifycode) -> {
                    getIdentifyCode()
                }
                requireView().findViewById<Button>(R.id.btn_submit) -> {
                    changePhone()
                }
                requireView().findViewById<ImageView>(R.id.img_delete_phone) -> {
                    // The clear icons only empty their field. The resulting text change then hides
                    // the icon and re-dims the submit button through the watchers below.
                    requireView().findViewById<EditText>(R.id.et_phone).setText("")
                }
                requireView().findViewById<ImageView>(R.id.img_delete_code) -> {
                    requireView().findViewById<EditText>(R.id.et_code).setText("")
                }
            }
        }

        // Runs after every edit of the phone field. An empty field hides its clear icon and any
        // text shows it, then the submit button's look is recomputed from both fields.
        requireView().findViewById<EditText>(R.id.et_phone).afterTextChange {
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_phone).text.toString())) {
                requireView().findViewById<ImageView>(R.id.img_delete_phone).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.img_delete_phone).visibility = View.VISIBLE
            }
            checkSubmitBtn()
        }
        requireView().findViewById<EditText>(R.id.et_code).afterTextChange {
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_code).text.toString())) {
                requireView().findViewById<ImageView>(R.id.img_delete_code).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.img_delete_code).visibility = View.VISIBLE
            }
            checkSubmitBtn()
        }
    }

    private fun checkSubmitBtn() {
        // The button is never disabled, only dimmed. For example, a typed phone with an empty code
        // gives alpha 0.6, but a tap still reaches changePhone, which repeats its own checks.
        val clickAble = !TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_phone).text.toString()) &&
                !TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_code).text.toString())
        if (clickAble) {
            requireView().findViewById<Button>(R.id.btn_submit).alpha = 1f
        } else {
            requireView().findViewById<Button>(R.id.btn_submit).alpha = 0.6f
        }
    }

    private fun getIdentifyCode() {
        val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString()

        // A number rejected by PhoneRegexUtils shows a toast and sends no request, so no countdown
        // starts.
        if (!PhoneRegexUtils.isPhoneNumber(phone)) {
            showToast(R.string.tip_input_right_phone)
            return
        }

        mViewModel.getIdentifyCode(phone,"12")
    }

    private fun changePhone() {
        // The network check comes first, so while offline only the network toast appears and no
        // field validation messages are shown.
        if (!NetworkUtil.isNetworkAvailable(context)){
            showToast(R.string.tip_net_error)
            return
        }
        val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
        // Falls back to an empty string when there is no cached user or its mobileNo is null.
        val oriPhone = CacheUtil.getUser()?.mobileNo ?: ""
        val identifyCode = requireView().findViewById<EditText>(R.id.et_code).text.toString()

        // Checks run in order: phone format, difference from the current number, then a non-empty
        // code. The first failure shows its toast and stops before updateMobile.
        if (!PhoneRegexUtils.isPhoneNumber(phone)) {
            showToast(R.string.tip_input_right_phone)
            return
        }
        if (oriPhone == phone) {
            showToast(R.string.tip_input_phone_same)
            return
        }
        if (TextUtils.isEmpty(identifyCode)) {
            showToast(R.string.tip_input_right_identify_code)
            return
        }

        mViewModel.updateMobile(phone,identifyCode)
    }

    override fun createObserver() {
        // Both observers use viewLifecycleOwner, so results are only delivered while the
        // fragment's view exists.
        mViewModel.identifyCodeData.observe(viewLifecycleOwner, Observer { resultState ->
            if (resultState.isSuccess) {
                showToast(R.string.identify_get_success)
                startCountDown()
            } else {
                showToast(R.string.identify_get_fail)
            }
        })

        mViewModel.updateMobileData.observe(viewLifecycleOwner, Observer { resultState ->
            if (resultState.isSuccess) {
                showToast(R.string.tip_change_phone_success)
                val user = CacheUtil.getUser()
                user?.let {
                    //更新bindPhone状态
                    user.mobileNo = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
                    CacheUtil.setUser(user)
                    // The new number is posted so other screens observing updateBindPhone can
                    // refresh their bound-phone state.
                    eventViewModel.updateBindPhone.value = user.mobileNo
                }
                navUp()
                // The tab selection is posted after navUp.
                eventViewModel.navMainCurrentItem.value = 3
            } else {
                showToast(resultState.errorMsg)
            }
        })
    }

    /**
     * The timer is kept in a field so that onDestroy can cancel it.
     */
    private var countDownTimer : CountDownTimer?  = null
    private val COUNT_TIME : Long = 60000L
    private val INTERVAL : Long = 1000L
    private fun startCountDown() {
        // The seconds label comes from this separate counter rather than from millisUntilFinished.
        // It starts at 60000 / 1000 = 60, so the first tick shows "(60 s)" and each later tick
        // shows one less.
        var count =  COUNT_TIME/1000
        countDownTimer = object :CountDownTimer(COUNT_TIME,INTERVAL) {
            override fun onFinish() {
                // When the countdown ends, the label shows the re-get text and becomes clickable
                // again.
                requireView().findViewById<TextView>(R.id.tv_get_identifycode).text = getString(R.string.identify_re_get)
                requireView().findViewById<TextView>(R.id.tv_get_identifycode).isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<TextView>(R.id.tv_get_identifycode).text = getString(R.string.identify_has_send)+" ("+count+" s)"
                // The label stays disabled on every tick, which blocks a new code request during
                // the countdown.
                requireView().findViewById<TextView>(R.id.tv_get_identifycode).isEnabled = false
                count--
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick and onFinish calls, and clearing the field drops the
        // reference to the timer.
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
