/*
 * A password reset screen where the user picks a school, enters a phone number, requests a
 * verification code and sets a new password. The password is checked locally before
 * VMLoginForgetPwd.updatePassword is called. The school first comes as a serialized SchoolListBean
 * in the launching intent, and it can be replaced by "login_refresh_school" LiveBus events whose
 * type is "1". Text watchers on the three inputs show or hide the clear icons and recolour the
 * commit button. Observers on identifyCodeData and updatePasswordData handle the server replies: a
 * sent code starts a 60-second countdown, cancelled in onDestroy, and a successful reset posts the
 * phone and school back through LiveBus and closes the screen.
 */
package cn.com.dratavo.b_module_login.ui.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.afterTextChange
import cn.com.dratavo.a_common.app.util.StringUtils
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_login.R
import cn.com.dratavo.b_module_login.viewmodel.VMLoginForgetPwd
import kotlinx.android.synthetic.main.fragment_forget_pwd.*
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

class ForgetPwdActivity : BaseActivity<VMLoginForgetPwd>() {
    private var countDownTimer: CountDownTimer? = null
    /**
     * The countdown length in milliseconds; startCountDown turns it into 60 displayed seconds,
     * ticking every INTERVAL.
     */
    private val COUNT_TIME: Long = 60000
    private val INTERVAL: Long = 1000
    /**
     * Assigned in initView from the intent extra "schoolBean"; the cast there fails if that extra
     * is not a SchoolListBean. It is later swapped for SchoolListBean objects that arrive through
     * LiveBus.
     */
    lateinit var schoolBean:SchoolListBean
    override fun layoutId(): Int {
        return R.layout.fragment_forget_pwd
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(getString(R.string.reset_password))
        onClick()
        schoolBean=intent?.getSerializableExtra("schoolBean") as SchoolListBean
        tv_school_name.text = schoolBean.schoolName

    }

    private fun onClick(){
        // A single handler serves all six views and branches by comparing the clicked view with
        // each one.
        setOnclickNoRepeat(tv_school_name, btn_commit, tv_get_identifycode,img_arrow,img_delete_password,img_arrow_code){
            when {
                it == tv_school_name  -> {
                    val bundle = Bundle()
                    // Type "1" marks this screen as the requester, and the LiveBus observer in
                    // createObserver only accepts school events carrying that type.
                    bundle.putSerializable("type","1")
                    navActivity(SearchSchoolActivity::class.java, bundle)
                }
                it == tv_get_identifycode -> {
                    // Only the length is checked here; getIdentifyCode checks it again before
                    // calling the view model.
                    if(edit_phone.length() < 11){
                        showToast(getString(R.string.enter_right_phone_num))
                        return@setOnclickNoRepeat
                    }
                    getIdentifyCode()
                }
                it == btn_commit -> {
                    // The checks run in a fixed order and each returns on failure, so at most one
                    // toast appears per tap. The password must not be HTML according to
                    // StringUtils.isHtml, must be 8 to 24 characters long, and must pass
                    // StringUtils.isHasTwoType.
                    if(!NetworkUtil.isNetworkAvailable(mActivity)){
                        showToast(getString(R.string.network_error))
                        return@setOnclickNoRepeat
                    }

                    if(edit_phone.text.trim().length < 11){
                        showToast(getString(R.string.enter_right_phone_num))
                        return@setOnclickNoRepeat
                    }

                    if(edit_identify.text.isNullOrEmpty()){
                        showToast(getString(R.string.enter_identify))
                        return@setOnclickNoRepeat
                    }

                    if(edit_new_password.text.isNullOrEmpty()){
                        showToast(getString(R.string.enter_newpsw))
                        return@setOnclickNoRepeat
                    }
                    if(StringUtils.isHtml(edit_new_password.text.toString())) {
                        showToast(R.string.tip_input_psw_no_html)
                        return@setOnclickNoRepeat
                    }

                    if(edit_new_password.text.length < 8 || edit_new_password.text.length>24) {
                        showToast(R.string.tip_input_psw_less_eight)
                        return@setOnclickNoRepeat
                    }

                    if (!StringUtils.isHasTwoType(edit_new_password.text.toString())) {
                        showToast(R.string.tip_input_psw_only_one_type)
                        return@setOnclickNoRepeat
                    }

                    if (tv_school_name.text.isNullOrEmpty()) {
                        showToast(getString(R.string.select_school))
                        return@setOnclickNoRepeat
                    }

                    // The loading dialog stays up until updatePasswordData emits, and that
                    // observer dismisses it in both branches.
                    showLoading(getString(R.string.commit_ing))
                    mViewModel.updatePassword(edit_phone.text.trim().toString(),edit_identify.text.trim().toString(),edit_new_password.text.trim().toString(),schoolBean.schoolKey)
                }

                it == img_arrow -> {
                    edit_phone.setText("")
                }

                it == img_delete_password -> {
                    edit_new_password.setText("")
                }

                it == img_arrow_code -> {
                    edit_identify.setText("")
                }

            }
        }
        // Each input toggles its clear icon and refreshes the commit button background
        edit_identify.afterTextChange {
            if(it.isNotEmpty()){
                img_arrow_code.visibility = View.VISIBLE
            }else{
                img_arrow_code.visibility = View.GONE
            }
            if (it.length >= 6 && !tv_school_name.text.isNullOrEmpty() && !edit_new_password.text.isNullOrEmpty() && !edit_phone.text.isNullOrEmpty()) {
                btn_commit.setBackgroundResource(R.drawable.shape_commit_bg)
            } else {
                btn_commit.setBackgroundResource(R.drawable.shape_uncommit_bg)
            }
        }
        edit_phone.afterTextChange {
            if (!TextUtils.isEmpty(it.toString())) {
                img_arrow.visibility = View.VISIBLE
            } else {
                img_arrow.visibility = View.GONE
            }

            if (it.length >= 6 && !tv_school_name.text.isNullOrEmpty() && !edit_new_password.text.isNullOrEmpty() && !edit_identify.text.isNullOrEmpty()) {
                btn_commit.setBackgroundResource(R.drawable.shape_commit_bg)
            } else {
                btn_commit.setBackgroundResource(R.drawable.shape_uncommit_bg)
            }
            // The get-code label turns green only at exactly 11 characters; 10 or 12 leaves it
            // grey.
            if(it.length==11){
                tv_get_identifycode.setTextColor(resources.getColor(R.color.color_FF009472))
            } else{
                tv_get_identifycode.setTextColor(resources.getColor(R.color.color_b2b2b2))
            }
        }

        edit_new_password.afterTextChange {
            if (!TextUtils.isEmpty(it.toString())) {
                img_delete_password.visibility = View.VISIBLE
            } else {
                img_delete_password.visibility = View.GONE
            }

            if ( it.length >= 6 && !tv_school_name.text.isNullOrEmpty() && !edit_phone.text.isNullOrEmpty() && !edit_identify.text.isNullOrEmpty()) {
                btn_commit.setBackgroundResource(R.drawable.shape_commit_bg)
            } else {
                btn_commit.setBackgroundResource(R.drawable.shape_uncommit_bg)
            }
        }
    }

    private fun getIdentifyCode(){
        // Requires at least 11 characters; a shorter number shows a hint toast and sends nothing.
        if (!TextUtils.isEmpty(edit_phone.text.toString()) && edit_phone.text.toString().length>=11) {
            mViewModel.getIdentifyCode(edit_phone.text.toString())
        } else {
            showToast(R.string.identify_tip_input_phone)
        }
    }

    override fun createObserver() {
        // Events whose type is not "1" are ignored, including the one this screen posts after a
        // reset with its type set to "0".
        LiveBus.get().subscribe("login_refresh_school", SchoolListBean::class.java).observe(this) {
            if (it.type == "1") {
                tv_school_name.text = it.schoolName
                schoolBean=it
                if (!tv_school_name.text.isNullOrEmpty() && !edit_new_password.text.isNullOrEmpty() && !edit_identify.text.isNullOrEmpty()) {
                    btn_commit.setBackgroundResource(R.drawable.shape_commit_bg)
                } else {
                    btn_commit.setBackgroundResource(R.drawable.shape_uncommit_bg)
                }
            }
        }

        // A successful reply with empty data still counts as a failure here, so the countdown
        // starts only when data is non-empty.
        mViewModel.identifyCodeData.observe(mActivity){
            if(it.isSuccess){
                if(!TextUtils.isEmpty(it.data)){
                    showToast(R.string.identify_get_success)
                    startCountDown()
                }else{
                    showToast(R.string.identify_get_fail)
                }
            }else{
                showToast(it.errorMsg)
            }
        }
        // On failure the code and password fields are cleared but the phone number is kept for
        // another try.
        mViewModel.updatePasswordData.observe(mActivity) {
            dismissLoading()
            if (it.isSuccess) {
                showToast(getString(R.string.reset_psw))
                // Setting type "0" before posting means this screen's own "1"-filtered observer
                // ignores the event, while other subscribers receive the school.
                schoolBean.type="0"
                LiveBus.get().postEvent("login_forget_pwd_phone", edit_phone.text.trim().toString())
                LiveBus.get().postEvent("login_refresh_school", schoolBean)
                navUp()
            } else {
                edit_identify.setText("")
                edit_new_password.setText("")
                showToast(it.errorMsg)
            }
        }
    }

    private fun startCountDown() {
        // Starts at 60 and drops once per tick. CountDownTimer fires its first tick right after
        // start, so the label reads "(60)", then "(59)", and so on.
        var count = COUNT_TIME / 1000
        countDownTimer = object : CountDownTimer(COUNT_TIME, INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                // Guards against the synthetic view lookup returning null once the view is gone.
                if (tv_get_identifycode == null) {
                    return
                }
                tv_get_identifycode.setText(getString(R.string.identify_has_send) + " (" + count + ")")
                tv_get_identifycode.setTextColor(ContextCompat.getColor(mActivity,R.color.color_ccc))
                // The label stays disabled for the whole countdown, so no new code can be
                // requested until onFinish runs.
                tv_get_identifycode.isEnabled = false
                count--
            }

            override fun onFinish() {
                if (tv_get_identifycode == null) {
                    return
                }
                // Restores the label, enables it and turns it green again so another code can be
                // requested.
                tv_get_identifycode.setText(getString(R.string.identify_re_get))
                tv_get_identifycode.isEnabled = true
                tv_get_identifycode.setTextColor(ContextCompat.getColor(mActivity,R.color.color_FF009472))
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick and onFinish callbacks from touching the destroyed
        // screen.
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
