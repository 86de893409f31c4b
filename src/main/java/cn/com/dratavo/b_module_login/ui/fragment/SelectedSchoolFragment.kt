/*
 * Supplies only its layout and the search view model type; its view setup and data loading are
 * both empty.
 */
package cn.com.dratavo.b_module_login.ui.fragment

import android.os.Bundle
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_login.R
import cn.com.dratavo.b_module_login.viewmodel.VMLoginSearchSchool

/**
 * desc : 选择学校
 */
class SelectedSchoolFragment : BaseFragment<VMLoginSearchSchool>() {
    override fun layoutId() = R.layout.fragment_selected_login_school

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

}
