/*
 * Hosts the login pages in a ViewPager2, which holds only a PwdFragment here. When started with
 * the "token_out" extra set, it shows a forced-logout dialog that cannot be dismissed except
 * through its button. It registers a close observer under "login_success_close_page". On each
 * resume with debug IP switching enabled, it shows a debug label that opens ChangeIpActivity.
 */
package cn.com.dratavo.b_module_login.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.ext.init
import cn.com.dratavo.a_common.app.widget.dialog.CommonDialog
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_login.R
import cn.com.dratavo.b_module_login.viewmodel.VMLoginPwd

class LoginFragmentActivity : BaseActivity<VMLoginPwd>() {

    var fragments = ArrayList<Fragment>()

    override fun layoutId(): Int {
        return R.layout.fragment_login
    }

    override fun initView(savedInstanceState: Bundle?) {
        fragments.add(PwdFragment())

        findViewById<ViewPager2>(R.id.view_pager_login).init(mActivity, fragments)
        // The offscreen limit equals the page count, so every page stays created while swiping.
        findViewById<ViewPager2>(R.id.view_pager_login).offscreenPageLimit = fragments.size
        // 检查是否需要显示下线通知
        if (intent.getBooleanExtra("token_out", false)) {
            intent.putExtra("token_out", false) // 避免重复显示
            showDialog()
        }
    }

    override fun createObserver() {
        super.createObserver()
        registerCloseObserver("login_success_close_page")
    }

    override fun onResume() {
        super.onResume()
        // This is checked on every resume, so the label reflects the flag's current value each
        // time the screen returns. The click listener is simply set again each time.
        if (ENV.DEBUG_CHANGE_IP_ENABLE){
            findViewById<TextView>(R.id.tv_debug).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_debug).setOnClickListener {
                navActivity(ChangeIpActivity::class.java)
            }
        }

    }

    /**
     * A non-null value means the dialog is currently showing. This is what lets showDialog ignore
     * repeat calls.
     */
    private var tokenOutDialog: CommonDialog.Builder? = null // 将弹窗 Builder 定义为成员变量

    /**
     * 显示下线通知弹窗
     */
    private fun showDialog() {
        if (tokenOutDialog != null) return // 防止多次弹窗

        val builder = CommonDialog.Builder(this).apply {
            setTitle("下线通知")
            setContent("您的账号在另一台设备登录。如非本人操作，则密码可能已泄露，建议前往【我的-修改密码】修改密码。")
            setCancelable(false) // 设置弹窗不可取消，用户必须点击确定
            setCanceledOnTouchOutside(false) // 点击外部区域不可取消弹窗
            setContentGravity(Gravity.LEFT) // 设置内容文字居左对齐
            setSingleButton("确定", object : CommonDialog.SingleClickListener {
                override fun onClick(isSelector: Boolean) {
                    // 点击确定后置空，以便下次可以重新弹出
                    tokenOutDialog = null
                }
            })
        }
        // The builder is stored only after the dialog is shown. Because back and outside taps are
        // disabled, the button's click is the only place in this code that clears tokenOutDialog
        // again.
        val dialog = builder.createSingleButtonDialog()
        dialog.show()
        tokenOutDialog = builder
    }
}
