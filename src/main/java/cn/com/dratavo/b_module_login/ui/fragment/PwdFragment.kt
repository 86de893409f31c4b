/*
 * Runs a password login screen. The school, account and password fields each call checkLoginBtn on
 * change, which marks btn_login selected whenever any of them is empty, and requestLogin refuses
 * to run while the button is selected. When the fields pass its checks, requestLogin sends
 * account@schoolKey and the password to the view model. createObserver handles the result by
 * caching the user and a history entry and then navigating away, while the loading events lock and
 * unlock the button. A chosen school or a phone number comes back from other screens through
 * LiveBus, and the arrow opens a popup of stored accounts that refills the fields.
 */
package cn.com.dratavo.b_module_login.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import cn.com.dratavo.a_common.app.application.BaseApplication
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.afterTextChange
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.SoftInputUtils
import cn.com.dratavo.a_common.app.util.StringUtils
import cn.com.dratavo.a_common.data.model.bean.HistoryAccount
import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_login.R
import cn.com.dratavo.b_module_login.ui.widget.AccountHistoryPopupWindow
import cn.com.dratavo.b_module_login.viewmodel.VMLoginPwd
import kotlinx.android.synthetic.main.fragment_pwd_login.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

/**
 * Description:    密码登录
 */
class PwdFragment : BaseFragment<VMLoginPwd>(), CoroutineScope by MainScope() {
    /**
     * Holds the school whose key is appended to the account at login and which is handed to the
     * forgot-password screen. It is replaced whole by a school picked on the search screen, or has
     * its key and name updated from a history account.
     */
    var schoolBean = SchoolListBean()
    var isShow = false
    /**
     * Assigned only in initPop, so resetUI must not run before a popup has been created, or the
     * lateinit access throws.
     */
    private lateinit var accountHistoryPop: AccountHistoryPopupWindow
    override fun layoutId() = R.layout.fragment_pwd_login

    override fun initView(savedInstanceState: Bundle?) {
        // Fills the fields from the cached user first. setDefaultAccount then overwrites school
        // and account with the first stored history entry when there is one.
        edit_account.setText(CacheUtil.getUser()?.shortUserId)
        tv_school_name.text = CacheUtil.getUser()?.schoolName
        schoolBean.schoolKey = CacheUtil.getUser()?.schoolKey.toString()
        onClick()
        setDefaultAccount()
    }

    /**
     * 获取登录过的账号
     */
    private fun setDefaultAccount() {
        val accountList: MutableList<HistoryAccount>? = CacheUtil.getHistoryAccounts()
        // With no history, the cached user values set in initView stay in place.
        if (accountList.isNullOrEmpty()) return

        setDefaultText(accountList[0])
    }

    private fun onClick() {
        // One shared handler decides the action by comparing the clicked view with each widget in
        // turn.
        setOnclickNoRepeat(
            tv_school_name, btn_login, tv_forget_pwd, img_delete_edit, img_arrow,
            img_delete_pwd, iv_login_ava, iv_login_qxl
        ) {
            if (it == tv_school_name) {
                val bundle = Bundle()
                // The "0" type comes back with the login_refresh_school event and is checked in
                // createObserver, so only a search started here updates the school field.
                bundle.putSerializable("type", "0")
                navActivity(SearchSchoolActivity::class.java, bundle)
            } else if (it == btn_login) {
                requestLogin()
            } else if (it == tv_forget_pwd) {
                navActivity(ForgetPwdActivity::class.java, Bundle().apply { putSerializable("schoolBean", schoolBean) })
            } else if (it == img_delete_edit) {
                edit_account.setText("")
            } else if (it == img_delete_pwd) {
                edit_pwd.setText("")
            } else if (it == img_arrow) {
                showHistoryAccount()
            } else if (it == iv_login_ava) {
                val intent = Intent(mActivity, SearchSchoolActivity::class.java)
                // The two image buttons open the same search screen and differ only in the
                // authType extra, 0 or 1.
                intent.putExtra("authType", 0)
                startActivity(intent)
            } else if (it == iv_login_qxl) {
                val intent = Intent(mActivity, SearchSchoolActivity::class.java)
                intent.putExtra("authType", 1)
                startActivity(intent)
            }
        }

        tvSchoolNameListener()
        editAccountListener()
        editPwdCodeListener()
    }

    private fun tvSchoolNameListener() {
        tv_school_name.afterTextChange {
            checkLoginBtn()
        }
    }

    private fun editPwdCodeListener() {
        edit_pwd.afterTextChange {
            checkLoginBtn()
        }
    }

    private fun editAccountListener() {
        edit_account.run {
            afterTextChange {
                if (!TextUtils.isEmpty(it.toString())) {
                    img_delete_edit.visibility = View.VISIBLE
                } else {
                    img_delete_edit.visibility = View.GONE
                }
                checkLoginBtn()
            }
        }

        edit_pwd.run {
            afterTextChange {
                if (!TextUtils.isEmpty(it.toString())) {
                    img_delete_pwd.visibility = View.VISIBLE
                } else {
                    img_delete_pwd.visibility = View.GONE
                }
                checkLoginBtn()
                // Typing a 25th character cuts the text back to its first 24 and shows the length
                // tip. setText fires this listener again, but with 24 characters the branch is
                // skipped, so it does not loop.
                if (edit_pwd.text.length > 24) {
                    edit_pwd.setText(edit_pwd.text.subSequence(0, 24).toString())
                    showToast(R.string.tip_input_psw_less_eight)
                }
            }
        }
        if (ENV.DEBUG) {
            edit_pwd.setText("PASSWORD_PLACEHOLDER")
        }
    }

    private fun checkLoginBtn() {
        // Selected means not ready. For example, with account and password filled but no school
        // name, the button is selected and requestLogin returns at once.
        btn_login.isSelected = TextUtils.isEmpty(edit_account.text.toString()) ||
                TextUtils.isEmpty(edit_pwd.text.toString()) ||
                TextUtils.isEmpty(tv_school_name.text.toString())
    }

    /**
     * 展示编辑选择的历史账号列表
     */
    private fun showHistoryAccount() {
        launch {
            //关闭键盘，延时后执行其他
            SoftInputUtils.hideSoftInput(BaseApplication.app, edit_account)
            // Runs in the MainScope coroutine, so the 25 ms pause lets the keyboard close without
            // blocking before the history is read and the popup is shown.
            delay(25)
            //加载缓存的历史账号
            val accountList: MutableList<HistoryAccount>? = CacheUtil.getHistoryAccounts()
            if (accountList.isNullOrEmpty()) {
                showToast(R.string.tip_login_not_history_account)
            } else {
                initPop(accountList)
                // The arrow stays highlighted while the popup is open. resetUI and the popup's
                // third callback restore the default image.
                img_arrow.setImageResource(R.mipmap.login_button_phone_highlight)
            }
        }
    }

    private fun initPop(accountList: MutableList<HistoryAccount>) {
        accountHistoryPop = AccountHistoryPopupWindow(mActivity as Context, accountList, {
            resetUI()
        }, {
            // Rereads the cache and indexes it by the tapped position, so it relies on the cache
            // returning the same order as the list given to the popup.
            val account = CacheUtil.getHistoryAccounts()[it]
            setDefaultText(account)
            resetUI()
        }, {
            img_arrow.setImageResource(R.mipmap.login_button_phone_default)
        })
        accountHistoryPop.showPopupWindow(view_stub_pop_pwd)
    }

    fun resetUI() {
        accountHistoryPop.dismiss()
        isShow = false
        img_arrow.setImageResource(R.mipmap.login_button_phone_default)
    }

    fun setDefaultText(historyAccount: HistoryAccount) {
        tv_school_name.text = historyAccount.schoolName
        edit_account.setText(historyAccount.accountName)
        schoolBean.schoolKey = historyAccount.schoolKey
        // The school key is always overwritten, but the name is kept when the history entry has
        // none.
        historyAccount?.schoolName?.let { schoolBean.schoolName = it }
    }

    private fun requestLogin() {
        // Also true while a login request is loading, so a second tap cannot start a parallel
        // request.
        if (btn_login.isSelected) {
            return
        }
        if (!NetworkUtil.isNetworkAvailable(mActivity as Context)) {
            showToast(R.string.tip_net_error)
            return
        }
        val schoolName = tv_school_name.text
        if (schoolName.isNullOrEmpty()) {
            showToast(R.string.tip_login_no_school)
            return
        }

        if (TextUtils.isEmpty(edit_account.text)) {
            showToast(R.string.login_tip_3)
            return
        }
        if (TextUtils.isEmpty(edit_pwd.text)) {
            showToast(R.string.login_tip_4)
            return
        }
        if (StringUtils.isHtml(edit_pwd.text.toString())) {
            showToast(R.string.tip_input_psw_no_html)
            return
        }
        // Accepts 8 to 24 characters inclusive. A 7-character password stops here even when the
        // HTML check passed.
        if (edit_pwd.text.length < 8 || edit_pwd.text.length > 24) {
            showToast(R.string.tip_input_psw_less_eight)
            return
        }
        if (!StringUtils.isHasTwoType(edit_pwd.text.toString())) {
            showToast(R.string.tip_input_psw_only_one_type)
            return
        }
        // With account "1001" and school key "k1", the view model receives "1001@k1".
        mViewModel.loginForPwd(
            "${edit_account.text}@${schoolBean.schoolKey}",
            edit_pwd.text.toString()
        )
    }

    override fun createObserver() {
        // UI状态观察
        mViewModel.loginData.observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                it.data?.let { user ->
                    CacheUtil.setUser(user)
                    // The history entry stores the account as typed, without the @schoolKey
                    // suffix, so setDefaultText can put it straight back into the field.
                    val account = HistoryAccount(edit_account.text.toString(),user.userName,user.schoolName,user.schoolKey,"")
                    CacheUtil.saveHistoryAccount(account)
                }
                // Goes to the guide screen while CacheUtil still reports the first guide,
                // otherwise to the main screen. A failed login stays here and shows the error
                // message.
                if (CacheUtil.isFirstGuide()) {
                    mActivity?.nav("/main/GuideActivity")
                } else {
                    mActivity?.nav("/main/MainActivity")
                }
            } else {
                showToast(it.errorMsg)
            }
        }

        mViewModel.loadingChange.showDialog.observe(viewLifecycleOwner) {
            // Selecting the button for the length of the dialog makes requestLogin ignore taps
            // until dismissDialog fires.
            btn_login.isSelected = true
            showLoading("登录中...")
        }
        mViewModel.loadingChange.dismissDialog.observe(viewLifecycleOwner) {
            // Unlocks the button and hides the dialog 200 ms after the view model signals the end
            // of loading.
            btn_login.postDelayed({
                btn_login.isSelected = false
                dismissLoading()
            }, 200)
        }
        LiveBus.get().subscribe("login_refresh_school", SchoolListBean::class.java)
            .observe(this) {
                if(it.type == "0"){
                    tv_school_name.text = it.schoolName
                    // Keeps the whole bean, so its key is used for the next login and it is the
                    // bean passed to the forgot-password screen.
                    schoolBean = it
                }
            }
        LiveBus.get().subscribe("login_forget_pwd_phone", String::class.java)
            .observe(this) {
                // A phone number sent back from the forgot-password flow replaces the account, and
                // the old password is cleared so it cannot be submitted with it.
                edit_account.setText(it)
                edit_pwd.setText("")
            }

    }

}
