/*
 * Shows the activity_error layout as a plain screen, with no view setup or data loading, since
 * both hooks are empty.
 */
package cn.com.dratavo.a_common.ui.crash

import android.os.Bundle

import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.ui.base.BaseActivity

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class ErrorActivity : BaseActivity<BaseViewModel>() {
    override fun layoutId(): Int {
        return R.layout.activity_error
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {

    }
}
