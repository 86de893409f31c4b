/*
 * Shows the about screen with the app version, the cached user's service phone, links to the help
 * and protocol pages, and the update status. initView runs one automatic update check and another
 * on each rl_update tap. isManual records which kind of check is pending, so the observer's
 * handler opens UpdateDialog only for a manual one. The dialog's confirm callback passes
 * saveAddress to downloadApk, which forwards non-empty URLs to the view model.
 */
package cn.com.dratavo.b_module_mine.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.network.stateCallback.UpdateUiState
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.UpdateInfo
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.view.UpdateDialog
import cn.com.dratavo.b_module_mine.viewmodel.VMCheckUpdate

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils

import kotlinx.android.synthetic.main.fragment_about_qinglu.*

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 *  des:关于
 */
class AboutQingluFragment : BaseFragment<VMCheckUpdate>() {

    private var updateDialog: UpdateDialog? = null
    /**
     * Set before each checkUpdate call, because the observer reads it when the result arrives, not
     * when the request was made.
     */
    private var isManual = false//是否手动点击

    override fun layoutId(): Int {
        return R.layout.fragment_about_qinglu
    }

    override fun initView(savedInstanceState: Bundle?) {
        setText()
        setOnclickNoRepeat(
            rl_update, app_common_back, rl_help, tv_protocol
        ) {
            when (it) {
                rl_update -> {
                    //检测更新
                    isManual = true
                    mViewModel.checkUpdate(isManual)
                }
                app_common_back -> {
                    navUp()
                }
                rl_help -> {
                    val bundle = Bundle()
                    // Help and protocol open the same destination, and the type argument
                    // (TYPE_HELP or TYPE_PROTOCOL) selects the content.
                    bundle.putInt("type", TYPE_HELP)
                    nav(R.id.action_aboutQingluFragment_to_useHelpFragment, bundle)
                }
                tv_protocol -> {
                    val bundle = Bundle()
                    bundle.putInt("type", TYPE_PROTOCOL)
                    nav(R.id.action_aboutQingluFragment_to_useHelpFragment, bundle)
                }
            }
        }

        //自动检测更新
        isManual = false
        mViewModel.checkUpdate(isManual)
    }

    private fun setText() {
        tv_title.text = getString(R.string.title_about)
        tv_app_version.text = "V${AppUtils.getAppVersionName()}"
        //客服电话
        val user = CacheUtil.getUser()
        // Without a cached user, the phone field keeps its layout text.
        if (user != null) {
            tv_tel.text = user.customerServicePhone
        }
    }

    override fun createObserver() {
        mViewModel.checkUpdateData.observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                updateSuccess(it)
            } else {
                showToast(getString(R.string.tip_check_update_fail))
            }
        }
    }

    /**
     * Only upgrade "0" is acted on: versionCode "0" means up to date, and any other value, for
     * example "12", calls updateNormal. Other upgrade values and null data leave the screen
     * unchanged.
     */
    private fun updateSuccess(it: UpdateUiState<UpdateInfo>) {
        it.data?.let {
            when (it.upgrade) {
                "0" -> {
                    when (it.versionCode) {
                        "0" -> {
                            updateNoNeed()
                        }

                        else -> {
                            updateNormal(it)
                        }
                    }
                }
            }
        }
    }


    private fun updateNoNeed() {
        tv_update_status.text = getString(R.string.tip_status_newest)
        iv_tip.visibility = View.GONE
    }

    private fun updateNormal(updateInfo: UpdateInfo) {
        tv_update_status.text = getString(R.string.tip_status_update)
        iv_tip.visibility = View.VISIBLE

        //手动检测更新--弹出对话框
        if (isManual) {
            context?.apply {
                updateDialog = UpdateDialog(this, updateInfo, 0) {
                    downloadApk(updateInfo.saveAddress)
                }
                updateDialog?.show()
            }
            // Reset after showing, so later results only update the status row until the next tap.
            isManual = false
        }
    }

    private fun downloadApk(downloadUrl: String) {
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtils.showShort(getString(R.string.tip_cannot_download_apk))
        } else {
            mViewModel.updateApk(mActivity, downloadUrl)
        }
    }

    /**
     * Dismissing here keeps the dialog from outliving the fragment that created it.
     */
    override fun onDestroy() {
        super.onDestroy()
        updateDialog?.dismiss()
        updateDialog = null
    }
}
