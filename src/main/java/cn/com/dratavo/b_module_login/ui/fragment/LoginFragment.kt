/*
 * Start screen of login: it fills a ViewPager with a single PwdFragment page and registers an
 * observer on loginInfoPsw that does nothing with the values it receives.
 */
package cn.com.dratavo.b_module_login.ui.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import cn.com.dratavo.a_common.app.ext.init
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_login.R
import cn.com.dratavo.b_module_login.viewmodel.VMLoginMain
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : BaseFragment<VMLoginMain>() {
    override fun layoutId() = R.layout.fragment_login
    var fragments = arrayListOf<Fragment>()
    override fun initView(savedInstanceState: Bundle?) {
        fragments.add(PwdFragment())
        view_pager_login.init(mActivity, fragments)
        // The offscreen limit equals the page count, here 1, so every page stays alive instead of
        // being recreated.
        view_pager_login.offscreenPageLimit = fragments.size
    }

    override fun initData() {
    }

    override fun createObserver() {
        mViewModel.loginInfoPsw.observe(viewLifecycleOwner, Observer {
        })
    }
}
