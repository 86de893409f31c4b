/*
 * Hosts the login and registration screens inside a navigation host and decides what the back
 * button does: from the login start screen it closes the whole activity, anywhere else it lets the
 * default back handling run.
 */
package cn.com.dratavo.b_module_login.ui.activity

import android.os.Bundle
import androidx.navigation.Navigation
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_login.R
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * desc : 登陆/注册模块
 */
class LoginActivity : BaseActivity<BaseViewModel>() {

    override fun layoutId() = R.layout.activity_login

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onBackPressed() {
        val navController = Navigation.findNavController(this, R.id.nav_fragment_login)
        // A missing current destination is treated like the login screen, so back then finishes
        // the activity instead of going to the normal back handling.
        if (navController.currentDestination == null || navController.currentDestination!!.id == R.id.loginFragment) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun initData() {

    }


}
