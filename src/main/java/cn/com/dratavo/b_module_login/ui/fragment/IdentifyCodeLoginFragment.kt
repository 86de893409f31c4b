/*
 * Runs login by phone number plus verification code. It prefills the first remembered phone,
 * enables the login button only while both fields have text, asks the view model for a code and,
 * on a non-empty success, starts a one-minute resend countdown. A list of remembered phones is
 * inflated from a ViewStub the first time it opens, then only shown again and refilled. isShow,
 * popRoot's visibility and the icon on img_delete_edit track whether it is open, and resetUI puts
 * all three back. A successful login stores the user and the phone, then routes to the guide or
 * the main screen.
 */
package cn.com.dratavo.b_module_login.ui.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View

import androidx.cardview.widget.CardView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.dratavo.a_common.app.application.BaseApplication
import cn.com.dratavo.a_common.app.ext.afterTextChange
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.SoftInputUtils
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_login.R
import cn.com.dratavo.b_module_login.adapter.PhoneHistoryAdapter
import cn.com.dratavo.b_module_login.viewmodel.VMLoginIdentifyCode

import kotlinx.android.synthetic.main.fragment_identify_code.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * 1000 * 60 = 60 000 ms, so the resend countdown lasts 60 seconds and ticks every INTERVAL of 1
 * 000 ms.
 */
const val COUNT_TIME = 1000 * 60L
const val INTERVAL = 1000L

/**
 * MainScope delegation makes each launch here run on the main dispatcher, so its blocks can touch
 * views directly.
 */
class IdentifyCodeLoginFragment : BaseFragment<VMLoginIdentifyCode>(), CoroutineScope by MainScope() {

    // 验证码倒计时
    private var countDownTimer: CountDownTimer? = null
    /**
     * Stays null until the first open; initPop uses that null to choose between inflating the stub
     * and reusing the view.
     */
    private var popRoot: CardView? = null
    /**
     * Assigned only in initPop's first-inflation branch, so any use before the first open would
     * throw.
     */
    private lateinit var phoneAdapter: PhoneHistoryAdapter
    /**
     * Flipped on each history-icon click and forced back to false by resetUI.
     */
    var isShow: Boolean = false

    override fun layoutId(): Int = R.layout.fragment_identify_code

    override fun initView(savedInstanceState: Bundle?) {
        onClick()
    }

    override fun initData() {
        setDefaultPhone()
    }

    /**
     * 设置默认手机号码
     */
    private fun setDefaultPhone() {
        val account = CacheUtil.getHistoryPhone()
        // A null or empty history leaves the phone field blank; otherwise index 0 is used, so the
        // cache's order decides which phone is prefilled.
        if (account.isNullOrEmpty()){
            return
        }
        edit_phone.setText(account[0])
    }

    /**
     * 绑定点击事件
     */
    private fun onClick() {
        val clickViews = arrayOf(btn_login, tv_get_identifycode, img_arrow, img_delete_edit)
        // One handler serves all four views and switches on the view that was clicked.
        setOnclickNoRepeat(*clickViews) {
            when (it) {
                btn_login -> requestLogin()
                tv_get_identifycode -> getIdentifyCode()
                img_arrow -> edit_phone.setText("")
                img_delete_edit -> showHistoryPhone()
            }
        }
        // Text listeners are attached once here; every later edit of either field re-runs
        // checkLoginBtn.
        editPhoneListener()
        editIdentifyCodeListener()

    }

    private fun showHistoryPhone() {
        isShow = !isShow
        if (isShow) {
            // The keyboard is hidden first, and the 100 ms suspend gives it time to go before the
            // list appears, without blocking the main thread.
            launch {
                SoftInputUtils.hideSoftInput(BaseApplication.app, edit_phone)
                delay(100)
                val accountList = CacheUtil.getHistoryPhone()
                // With no saved phones only a toast is shown and no list is built or shown.
                if (accountList.isNullOrEmpty()) {
                    showToast(R.string.tip_login_not_history_phone)
                } else {
                    img_delete_edit.setImageResource(R.mipmap.login_button_phone_highlight)
                    initPop(accountList)
                }
            }
        } else {
            resetUI()
        }
    }

    /**
     * 初始化弹窗
     * @param accountList MutableList<String>
     */
    private fun initPop(accountList: MutableList<String>) {
        // A ViewStub can be inflated only once, so this branch runs on the first open and every
        // later open takes the else branch.
        if (popRoot == null) {
            view_stub_pop_identify.layoutResource = R.layout.view_pop_login
            popRoot = view_stub_pop_identify.inflate() as CardView?
            val recyclerView = popRoot?.findViewById<RecyclerView>(R.id.recycler_view_pop)
            phoneAdapter = PhoneHistoryAdapter()
            recyclerView?.adapter = phoneAdapter
            recyclerView?.layoutManager = LinearLayoutManager(mActivity)
            // The first fill uses the list passed in; the else branch refills straight from the
            // cache.
            phoneAdapter.setList(accountList)
            phoneAdapter.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    // Deletion looks up the phone at the tapped position in a fresh read of the
                    // cache, shows the list deletePhone returns, and closes the list once it is
                    // empty.
                    R.id.img_pop_identify_delete -> {
                        val historyPhone = CacheUtil.getHistoryPhone()
                        val list = CacheUtil.deletePhone(historyPhone.get(position))
                        phoneAdapter.setList(list)
                        if (list.isNullOrEmpty()) {
                            resetUI()
                        }
                    }
                    // This reads from the adapter's current data, so the position matches the
                    // row that was tapped even after deletions or a later reopen.
                    R.id.root_item_phone -> {
                        val phone = phoneAdapter.data[position]
                        edit_phone.setText(phone)
                        resetUI()
                    }
                }
            }
        } else {
            // On a reopen the existing view is shown again and refilled from the cache, so earlier
            // deletions and saves appear.
            popRoot?.isVisible = true
            val phoneLis = CacheUtil.getHistoryPhone()
            phoneAdapter.setList(phoneLis)
        }
    }

    /**
     * 重置UI
     */
    private fun resetUI() {
        // The view is hidden rather than removed, so the next open reuses it through initPop's
        // else branch.
        popRoot?.isGone = true
        isShow = false
        img_delete_edit.setImageResource(R.mipmap.login_button_phone_default)
    }

    /**
     * 监听输入框
     */
    private fun editIdentifyCodeListener() {
        edit_identify.afterTextChange {
            checkLoginBtn()
        }

    }

    /**
     * 输入框输入监听
     * 当未有手机号码时，隐藏'进入'箭头
     */
    private fun editPhoneListener() {
        edit_phone.afterTextChange {
            if (!TextUtils.isEmpty(it.toString())) {
                img_arrow.visibility = View.VISIBLE
            } else {
                img_arrow.visibility = View.GONE
            }
            checkLoginBtn()
        }

    }

    /**
     * 判断是否可以登录
     */
    private fun checkLoginBtn() {
        // Both fields must be non-empty, e.g. phone "" with code "1234" gives false and phone
        // "138" with code "1234" gives true.
        btn_login.isEnabled = !TextUtils.isEmpty(edit_identify.text.toString())
                && !TextUtils.isEmpty(edit_phone.text.toString())

    }

    /**
     * 获取验证码
     */
    private fun getIdentifyCode() {
        //判断手机号码
        if (TextUtils.isEmpty(edit_phone.text.toString())) {
            // With an empty phone field no request is sent.
            showToast(R.string.identify_tip_input_phone)
            return
        }
        mViewModel.getIdentifyCode(edit_phone.text.toString())
    }


    /**
     * The observers are tied to viewLifecycleOwner, so they stop when the fragment's view is
     * destroyed.
     */
    override fun createObserver() {

        //获取验证码结果
        mViewModel.identifyCodeData.observe(viewLifecycleOwner, Observer { resultState ->
            if (resultState.isSuccess) {
                // A success whose data is empty is reported as a failure and starts no countdown.
                if (!TextUtils.isEmpty(resultState.data)) {
                    showToast(
                        R.string.identify_get_success
                    )

                    //开始倒数
                    startCountDown()
                } else {
                    showToast(
                        R.string.identify_get_fail
                    )

                }
            } else {
                showToast(resultState.errorMsg)
            }
        })
        //登录结果
        mViewModel.loginData.observe(viewLifecycleOwner, Observer { resultState ->
            if (resultState.isSuccess) {
                //缓存用户信息
                CacheUtil.setUser(resultState.data)
                //保存历史登录账号
                CacheUtil.saveHistoryPhone(edit_phone.text.toString())
                // isFirstGuide picks the guide screen over the main screen; the user and the phone
                // are already cached by this point.
                if (CacheUtil.isFirstGuide()) {
                    // When the fragment has no host activity, no navigation happens.
                    mActivity?.let { nav(it, "/main/GuideActivity")}
                }else{
                    mActivity?.let { nav(it,"/main/MainActivity") }
                }
            } else {
                showToast(resultState.errorMsg)
            }
        })

        mViewModel.loadingChange.apply {
            //显示弹窗
            showDialog.observe(viewLifecycleOwner) {
                // The login button is disabled while the view model's loading dialog shows and is
                // enabled again on dismiss, regardless of what the fields hold.
                btn_login.isEnabled = false
                showLoading()
            }
            //关闭弹窗
            dismissDialog.observe(viewLifecycleOwner) {
                btn_login.isEnabled = true
                dismissLoading()
            }

        }


    }

    /**
     * 获取验证码后，倒数时间
     */
    private fun startCountDown() {
        // The label counts on its own instead of using millisUntilFinished: CountDownTimer calls
        // onTick right after start, so the label reads 60, then 59, and so on.
        var countDown = 60L
        countDownTimer = object : CountDownTimer(COUNT_TIME, INTERVAL) {
            override fun onFinish() {
                //倒数完成后，将获取验证码按钮恢复
                tv_get_identifycode.text = getString(R.string.identify_re_get)
                // Only onFinish re-enables the button, so a new code cannot be requested during
                // the 60 seconds.
                tv_get_identifycode.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_get_identifycode.text =
                    getString(R.string.identify_has_send) + " (" + countDown + ")"
                // Disabled again on every tick, so the button stays off for the whole countdown.
                tv_get_identifycode.isEnabled = false
                countDown--
            }
        }.start()
    }

    /**
     * 登录
     */
    private fun requestLogin() {
        //第一步判断手机号码
        if (TextUtils.isEmpty(edit_phone.text)) {
            showToast(R.string.login_tip_1)
            return
        }
        //第二步判断验证码
        if (TextUtils.isEmpty(edit_identify.text)) {
            showToast(R.string.login_tip_2)
            return
        }
        mViewModel.loginForIndentifyCode(
            edit_phone.text.toString(),
            edit_identify.text.toString()
        )
    }


    override fun onDestroy() {
        // The timer is cancelled here so its callbacks stop writing to the views after the
        // fragment is destroyed.
        super.onDestroy()
        //关闭获取验证码倒数
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
