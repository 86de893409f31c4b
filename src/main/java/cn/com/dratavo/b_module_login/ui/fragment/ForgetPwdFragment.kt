/*
 * Runs the reset-password screen: the user enters a phone number, verification code and new
 * password for a school passed in the arguments, and the fragment checks the input and hands it to
 * VMLoginForgetPwd. initView fills in the title and school name and wires up clicks and text
 * watchers. createObserver reacts to the shared school event, the code-request result and the
 * reset result. Text watchers only repaint the commit button and the clear icons; the commit click
 * repeats the full validation itself. A successful code request starts a 60-second countdown on
 * the get-code label, and a successful reset posts the school and phone number through
 * eventViewModel and navigates back.
 */
package cn.com.dratavo.b_module_login.ui.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.com.dratavo.a_common.app.ext.afterTextChange
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.util.StringUtils
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_login.R
import cn.com.dratavo.b_module_login.viewmodel.VMLoginForgetPwd

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

class ForgetPwdFragment : BaseFragment<VMLoginForgetPwd>() {
    /**
     * Holds the running countdown so onDestroy can cancel it. It is null until the first
     * successful code request.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Starts as the "schoolBean" argument and is replaced when a type "1" school event arrives.
     * Its schoolKey is what updatePassword receives.
     */
    lateinit var schoolBean: SchoolListBean
    override fun layoutId() = R.layout.fragment_forget_pwd
    override fun initView(savedInstanceState: Bundle?) {
        //初始化界面状态,设置 标题
        requireView().findViewById<TextView>(R.id.tv_title).text =
            getString(R.string.reset_password)

        // Listeners are registered before schoolBean is assigned. This is fine because schoolBean
        // is only read inside click and observer callbacks, which run later.
        onClick()

        // The fragment must be opened with a SchoolListBean under "schoolBean". If the key is
        // absent, the value is null and the non-null cast throws.
        schoolBean = arguments?.get("schoolBean") as SchoolListBean

        requireView().findViewById<TextView>(R.id.tv_school_name).text = schoolBean.schoolName
    }

    private fun onClick() {
        // Wraps all seven views in one debounced handler, so a rapid double tap does not send two
        // requests.
        setOnclickNoRepeat(
            requireView().findViewById<FrameLayout>(R.id.app_common_back),
            requireView().findViewById<TextView>(R.id.tv_school_name),
            requireView().findViewById<TextView>(R.id.btn_commit),
            requireView().findViewById<TextView>(R.id.tv_get_identifycode),
            requireView().findViewById<ImageView>(R.id.img_arrow),
            requireView().findViewById<ImageView>(R.id.img_delete_password),
            requireView().findViewById<ImageView>(R.id.img_arrow_code),

            ) {
            // Each branch looks the view up again and matches it against the clicked view;
            // findViewById returns the same instance, so equality identifies the tapped view.
            when (it) {
                requireView().findViewById<FrameLayout>(R.id.app_common_back) -> {
                    //返回
                    navUp()
                }
                requireView().findViewById<TextView>(R.id.tv_school_name) -> {
                    //跳转: 搜索学校列表页
                    val bundle = Bundle()
                    //0 用来设置登陆页面的学校, 1 用来显示忘记密码页面的学校
                    bundle.putSerializable("type", "1")
                    nav(
                        R.id.action_forgetPwdFragment_to_searchLoginSchoolFragment,
                        bundle
                    )
                }
                requireView().findViewById<TextView>(R.id.tv_get_identifycode) -> {
                    //获取验证码
                    if (requireView().findViewById<EditText>(R.id.edit_phone).length() < 11) {
                        showToast(getString(R.string.enter_right_phone_num))
                        return@setOnclickNoRepeat
                    }
                    //获取验证码接口,
                    getIdentifyCode()
                }
                requireView().findViewById<TextView>(R.id.btn_commit) -> {
                    //重置密码
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        showToast(getString(R.string.network_error))
                        return@setOnclickNoRepeat

                    }
                    //提交修改密码的申请
                    //判断手机号码
                    if (requireView().findViewById<EditText>(R.id.edit_phone).text.trim().length < 11) {
                        showToast(getString(R.string.enter_right_phone_num))
                        return@setOnclickNoRepeat
                    }

                    //判断验证码
                    if (requireView().findViewById<EditText>(R.id.edit_identify).text.isNullOrEmpty()) {
                        showToast(getString(R.string.enter_identify))
                        return@setOnclickNoRepeat
                    }

                    //判断新密码
                    if (requireView().findViewById<EditText>(R.id.edit_new_password).text.isNullOrEmpty()) {
                        showToast(getString(R.string.enter_newpsw))
                        return@setOnclickNoRepeat
                    }
                    if (StringUtils.isHtml(requireView().findViewById<EditText>(R.id.edit_new_password).text.toString())) {
                        showToast(R.string.tip_input_psw_no_html)
                        return@setOnclickNoRepeat
                    }

                    // The raw password text must be 8 to 24 characters long. For example, 7
                    // characters shows the "less than eight" tip, and 25 characters shows the same
                    // tip.
                    if (requireView().findViewById<EditText>(R.id.edit_new_password).text.length < 8
                        || requireView().findViewById<EditText>(R.id.edit_new_password).text.length > 24
                    ) {
                        showToast(R.string.tip_input_psw_less_eight)
                        return@setOnclickNoRepeat
                    }
                    // The password is rejected whenever StringUtils.isHasTwoType returns false for
                    // it.
                    if (!StringUtils.isHasTwoType(
                            requireView().findViewById<EditText>(
                                R.id.edit_new_password
                            ).text.toString()
                        )
                    ) {
                        showToast(R.string.tip_input_psw_only_one_type)
                        return@setOnclickNoRepeat
                    }

                    // The order of these checks decides which single toast the user sees; each
                    // failed check returns before the next one runs.
                    if (requireView().findViewById<TextView>(R.id.tv_school_name).text.isNullOrEmpty()) {
                        showToast(getString(R.string.select_school))
                        return@setOnclickNoRepeat
                    }
                    // The loading dialog opened here is closed by the updatePasswordData observer
                    // on both success and failure.
                    showLoading(getString(R.string.commit_ing))

                    // All three fields are sent trimmed, together with the key of the currently
                    // selected school.
                    mViewModel.updatePassword(
                        requireView().findViewById<EditText>(R.id.edit_phone).text.trim()
                            .toString(),
                        requireView().findViewById<EditText>(R.id.edit_identify).text.trim()
                            .toString(),
                        requireView().findViewById<EditText>(R.id.edit_new_password).text.trim()
                            .toString(),
                        schoolBean.schoolKey
                    )
                }
                //点击删除输入的手机号码
                requireView().findViewById<ImageView>(R.id.img_arrow) -> {
                    // Clearing the field fires its afterTextChange watcher, which hides this icon
                    // again and greys the commit button.
                    requireView().findViewById<EditText>(R.id.edit_phone).setText("")
                }
                //点击删除设置的新密码
                requireView().findViewById<ImageView>(R.id.img_delete_password) -> {
                    requireView().findViewById<EditText>(R.id.edit_new_password).setText("")
                }
                //点击删除输入的验证码
                requireView().findViewById<ImageView>(R.id.img_arrow_code) -> {
                    requireView().findViewById<EditText>(R.id.edit_identify).setText("")
                }
            }
        }

        // The commit background turns to the active shape only when the code has at least 6
        // characters and the school, new password and phone are all non-empty. A code of "12345"
        // keeps it grey.
        requireView().findViewById<EditText>(R.id.edit_identify).afterTextChange {
            //验证码
            if (it.isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.img_arrow_code).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.img_arrow_code).visibility = View.GONE

            }

            if (it.length < 6 || requireView().findViewById<TextView>(R.id.tv_school_name).text.isNullOrEmpty() || requireView().findViewById<EditText>(
                    R.id.edit_new_password
                ).text.isNullOrEmpty() || requireView().findViewById<EditText>(
                    R.id.edit_phone
                ).text.isNullOrEmpty()
            ) {
                requireView().findViewById<TextView>(R.id.btn_commit).setBackgroundResource(R.drawable.shape_uncommit_bg)
            } else {
                requireView().findViewById<TextView>(R.id.btn_commit).setBackgroundResource(R.drawable.shape_commit_bg)

            }
        }

        // Here the 6-character threshold applies to the phone text. The identify field is checked
        // in a separate inner branch, so any missing field still yields the grey background.
        requireView().findViewById<EditText>(R.id.edit_phone).afterTextChange {
            //手机号码
            if (!TextUtils.isEmpty(it.toString())) {
                requireView().findViewById<ImageView>(R.id.img_arrow).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.img_arrow).visibility = View.GONE

            }

            if (it.length < 6 || requireView().findViewById<TextView>(R.id.tv_school_name).text.isNullOrEmpty() || requireView().findViewById<EditText>(
                    R.id.edit_new_password
                ).text.isNullOrEmpty()
            ) {
                requireView().findViewById<TextView>(R.id.btn_commit).setBackgroundResource(R.drawable.shape_uncommit_bg)
            } else {
                if (requireView().findViewById<EditText>(R.id.edit_identify).text.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.btn_commit)
                        .setBackgroundResource(R.drawable.shape_uncommit_bg)
                } else {
                    requireView().findViewById<TextView>(R.id.btn_commit)
                        .setBackgroundResource(R.drawable.shape_commit_bg)

                }
            }

            // The get-code label turns green only at exactly 11 characters. At 10 or 12 characters
            // it stays grey.
            if (it.length == 11) {
                requireView().findViewById<TextView>(R.id.tv_get_identifycode)
                    .setTextColor(resources.getColor(R.color.color_FF009472))
            } else {
                requireView().findViewById<TextView>(R.id.tv_get_identifycode)
                    .setTextColor(resources.getColor(R.color.color_b2b2b2))
            }
        }

        // This mirrors the other watchers, with the 6-character threshold applied to the new
        // password. The button colour is cosmetic: the commit click runs its own checks
        // regardless.
        requireView().findViewById<EditText>(R.id.edit_new_password).afterTextChange {
            //新密码
            if (!TextUtils.isEmpty(it.toString())) {
                requireView().findViewById<ImageView>(R.id.img_delete_password).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.img_delete_password).visibility =
                    View.GONE

            }

            if (it.length < 6 || requireView().findViewById<TextView>(R.id.tv_school_name).text.isNullOrEmpty() || requireView().findViewById<EditText>(
                    R.id.edit_phone
                ).text.isNullOrEmpty() || requireView().findViewById<EditText>(
                    R.id.edit_identify
                ).text.isNullOrEmpty()
            ) {
                requireView().findViewById<TextView>(R.id.btn_commit)
                    .setBackgroundResource(R.drawable.shape_uncommit_bg)
            } else {
                requireView().findViewById<TextView>(R.id.btn_commit)
                    .setBackgroundResource(R.drawable.shape_commit_bg)
            }
        }
    }


    /**
     * 获取验证码
     */
    private fun getIdentifyCode() {
        // A second guard, used because this method can be reached only through the get-code click.
        // Text shorter than 11 characters shows the phone-input tip and makes no request.
        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.edit_phone).text.toString()) || requireView().findViewById<EditText>(
                R.id.edit_phone
            ).text.toString().length < 11
        ) {
            showToast(R.string.identify_tip_input_phone)
            return
        }
        mViewModel.getIdentifyCode(requireView().findViewById<EditText>(R.id.edit_phone).text.toString())
    }


    /**
     * The observers are bound to viewLifecycleOwner, so callbacks only arrive while the view
     * exists and requireView inside them has a view to return.
     */
    override fun createObserver() {
        //订阅学校的 event 消息
        eventViewModel.refreshSchoolListBean.observe(viewLifecycleOwner,
            {
                // Events with type "0" are meant for the login page and are ignored here. That
                // includes the one this fragment posts after a successful reset.
                if (it.type == "1") {
                    requireView().findViewById<TextView>(R.id.tv_school_name).text = it.schoolName
                    // Replacing schoolBean means the next updatePassword call uses the newly
                    // chosen school's key.
                    schoolBean = it
                    //判断是否可以提交
                    if (requireView().findViewById<TextView>(R.id.tv_school_name).text.isNullOrEmpty() || requireView().findViewById<EditText>(
                            R.id.edit_new_password
                        ).text.isNullOrEmpty() || requireView().findViewById<EditText>(
                            R.id.edit_identify
                        ).text.isNullOrEmpty()
                    ) {
                        requireView().findViewById<TextView>(R.id.btn_commit)
                            .setBackgroundResource(R.drawable.shape_uncommit_bg)
                    } else {
                        requireView().findViewById<TextView>(R.id.btn_commit)
                            .setBackgroundResource(R.drawable.shape_commit_bg)

                    }
                }
            })

        // A success result with empty data still counts as a failure. The countdown starts only
        // when data is non-empty.
        mViewModel.identifyCodeData.observe(viewLifecycleOwner) { resultState ->
            if (resultState.isSuccess) {
                if (!TextUtils.isEmpty(resultState.data)) {
                    showToast(R.string.identify_get_success)
                    startCountDown()
                } else {
                    showToast(R.string.identify_get_fail)
                }
            } else {
                showToast(resultState.errorMsg)
            }
        }

        mViewModel.updatePasswordData.observe(viewLifecycleOwner) { resultState ->
            dismissLoading()
            if (resultState.isSuccess) {
                showToast(getString(R.string.reset_psw))
                // Setting type to "0" routes the posted bean to the login page and keeps this
                // fragment's own observer from reacting to it.
                schoolBean.type = "0"
                eventViewModel.refreshSchoolListBean.postValue(schoolBean)
                // The trimmed phone number is posted so another observer of acountNum can receive
                // the account number.
                eventViewModel.acountNum.postValue(
                    requireView().findViewById<EditText>(
                        R.id.edit_phone
                    ).text.trim().toString()
                )
                // navUp runs after both postValue calls, so the values are already queued when the
                // previous screen returns.
                navUp()
            } else {
                //清除验证码和新密码
                requireView().findViewById<EditText>(R.id.edit_identify).setText("")
                // Clearing these fields fires their watchers, which grey the commit button until
                // the user fills them in again.
                requireView().findViewById<EditText>(R.id.edit_new_password).setText("")
                showToast(resultState.errorMsg)
            }
        }
    }

    private fun startCountDown() {
        // The label count is kept separately from millisUntilFinished. It starts at 60 and drops
        // by one each tick, so the label reads "(60)", then "(59)", and so on.
        var count = 60L
        // The timer runs for 60000 ms with a 1000 ms interval, one tick per second.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The timer can outlive the view. Without this guard, requireView would throw
                // after the view is destroyed. The count still drops so it stays in step with
                // elapsed time.
                if (view == null) {
                    count--
                    return
                }
                requireView().findViewById<TextView>(R.id.tv_get_identifycode).text =
                    getString(R.string.identify_has_send) + " (" + count + ")"
                requireView().findViewById<TextView>(R.id.tv_get_identifycode).setTextColor(
                    ContextCompat.getColor(mActivity, R.color.color_ccc)
                )
                // Disabling the label blocks further code requests until onFinish re-enables it.
                requireView().findViewById<TextView>(R.id.tv_get_identifycode).isEnabled = false
                count--
            }

            override fun onFinish() {
                // If the view is already gone, the label is left as it is.
                if (view == null) return
                requireView().findViewById<TextView>(R.id.tv_get_identifycode).text =
                    getString(R.string.identify_re_get)
                requireView().findViewById<TextView>(R.id.tv_get_identifycode).isEnabled = true
                requireView().findViewById<TextView>(R.id.tv_get_identifycode)
                    .setTextColor(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.color_FF009472
                        )
                    )
            }
        }.start()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops further ticks once the fragment itself is destroyed, after the
        // view-level guards have stopped applying.
        countDownTimer?.cancel()
        countDownTimer = null
    }

}
