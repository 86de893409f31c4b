/*
 * Shows the about screen: the app version, the customer service phone, the user agreement and
 * privacy policy pages, a feedback entry, an update check and, for some accounts, account closing.
 * initView fills the views from the cached user, wires the click handlers and then starts an
 * update check with false. createObserver handles the view model's update result and close-account
 * result. An update dialog opened from a result is kept in a field so onDestroy can dismiss it.
 */
package cn.com.dratavo.b_module_mine.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.data.model.bean.UpdateInfo
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.a_common.ui.base.WebViewActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.view.UpdateDialog
import cn.com.dratavo.b_module_mine.viewmodel.VMCheckUpdate

import com.blankj.utilcode.util.AppUtils

import me.hgj.jetpackmvvm.ext.util.toStringNotNull
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

class AboutQingLuActivity : BaseActivity<VMCheckUpdate>() {

    override fun layoutId(): Int {
        return R.layout.fragment_about_qinglu
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(this.getString(R.string.title_about))
        // Prefixes the version name, so "1.2.0" shows as "V1.2.0".
        findViewById<TextView>(R.id.tv_app_version).text = ("V" + AppUtils.getAppVersionName())
        val userInfo = CacheUtil.getUser()
        // With no cached user, the phone text keeps its layout value and the account row keeps its
        // layout visibility and gets no click handler.
        userInfo?.apply {
            findViewById<TextView>(R.id.tv_tel).text = customerServicePhone.toStringNotNull()
            // Account closing is only offered to terminal accounts of school "gz01"
            findViewById<ConstraintLayout>(R.id.ll_account).visibility =
                if (!TextUtils.isEmpty(schoolKey) && schoolKey == "gz01"
                    && !TextUtils.isEmpty(studentNo)&& studentNo.startsWith("zhongduan")
                ) View.VISIBLE else View.GONE
            findViewById<ConstraintLayout>(R.id.ll_account).setOnClickListenerNoRepeat{
                showCloseAccountDialog()
            }
        }
        // Starts HelpFeedbackActivity with the boolean extra "report" set to true.
        findViewById<RelativeLayout>(R.id.rl_report).setOnClickListenerNoRepeat {
            val intent = Intent(mActivity, HelpFeedbackActivity::class.java).apply {
                putExtra("report", true)
            }
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_protocol01).setOnClickListenerNoRepeat {
            WebViewActivity.launch(
                this,
                "用户协议",
                "https://www.vendor.example/productcenter/homework_student/userAgreement.html"
            )
        }
        findViewById<TextView>(R.id.tv_protocol02).setOnClickListenerNoRepeat {
            WebViewActivity.launch(
                this,
                "隐私政策",
                "https://www.vendor.example/productcenter/homework_student/privacyPolicy.html"
            )
        }
        findViewById<LinearLayout>(R.id.rl_update).setOnClickListenerNoRepeat {
            mViewModel.checkUpdate(true)
        }
        // Runs a check on open with false, while tapping the update row passes true.
        mViewModel.checkUpdate(false)
    }

    override fun createObserver() {
        // The status only changes when the call succeeded and upgrade equals "0". Within that,
        // versionCode "0" shows the up-to-date text and hides the hint icon, and any other value
        // shows the update text and icon. A successful result with any other upgrade value changes
        // nothing.
        mViewModel.checkUpdateData.observe(mActivity) {
            if (it.isSuccess && (it.data as UpdateInfo?)?.upgrade == "0") {
                (it.data as UpdateInfo?)?.let {updateInfo->
                    if (updateInfo.versionCode == "0") {
                        findViewById<TextView>(R.id.tv_update_status).text = getString(R.string.tip_status_newest)
                        findViewById<ImageView>(R.id.iv_tip).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_update_status).text = getString(R.string.tip_status_update)
                        findViewById<ImageView>(R.id.iv_tip).visibility = View.VISIBLE
                        // The dialog opens only when the result's isManual is set, so a result
                        // without it just updates the text and icon.
                        if (updateInfo.isManual) {
                            showUpdateDialog(updateInfo)
                        }
                    }
                }
            } else {
                // A failure shows a toast only when its data is non-null and marked manual, so a
                // failure with null data is silent.
                if (!it.isSuccess) {
                    (it.data as UpdateInfo?)?.let {data->
                        if(data.isManual){
                            showToast(getString(R.string.tip_check_update_fail))
                        }
                    }
                }
            }
        }


        mViewModel.closeAccountResult.observe(mActivity){isSuc->
            if(isSuc){
                // Navigates to the login route first, then clears the cached user.
                nav(mActivity,"/login/LoginActivity")
                CacheUtil.logout()
            }
        }
    }

    /**
     * Holds the most recent update dialog; each call to showUpdateDialog replaces it.
     */
    private var updateDialog: UpdateDialog? = null

    private fun showUpdateDialog(data: UpdateInfo) {
        updateDialog = UpdateDialog(this, data, 0) {
            // An empty save address leaves nothing to download, so a toast is shown instead of
            // calling updateApk.
            if (TextUtils.isEmpty(data.saveAddress)) {
                ToastUtil.showShort(getString(R.string.tip_cannot_download_apk))
            } else {
                mViewModel.updateApk(mActivity, data.saveAddress)
            }
        }
        updateDialog?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a still-open update dialog so it does not outlive the activity, then drops the
        // reference.
        updateDialog?.dismiss()
        updateDialog = null
    }

    private fun showCloseAccountDialog() {
        CommonDialog.Builder(mActivity)
            .setTitle("注销账号")
            .setContent("注销后，将无法再登录使用，请谨慎操作")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setDoubleButton("同意注销",
                "取消",
                object : CommonDialog.DoubleClickListener {
                    override fun onLeftClick(selected: Boolean) {
                        // The left button confirms closing. The user id is read from the cache
                        // again here, and the outcome arrives through closeAccountResult.
                        mViewModel.closeAccount(CacheUtil.getUser()?.userId!!)
                    }

                    // Cancel has no action of its own.
                    override fun onRightClick(selected: Boolean) {
                    }
                })
            .create().show()
    }


}
