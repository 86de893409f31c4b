/*
 * Hosts the guide pager. It records that the guide has been seen, fills the pager with
 * GuideFragment pages and advances a page whenever an index arrives on the LiveBus key. Back
 * presses navigate to the main route.
 */
package cn.com.dratavo.b_module_main.ui.activity

import android.os.Bundle

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.initMain
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_main.R
import cn.com.dratavo.b_module_main.ui.fragment.GuideFragment
import kotlinx.android.synthetic.main.activity_guide.*

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class GuideActivity : BaseActivity<BaseViewModel>() {

    override fun layoutId(): Int = R.layout.activity_guide

    override fun initView(savedInstanceState: Bundle?) {
        // 设置已经看过引导页了
        CacheUtil.setFirstGuide(false)
        // The page count comes from GUIDE_PAGE_COUNT, and newInstance is passed as the page
        // factory.
        viewpager_guide.initMain(
            this,
            true,
            GUIDE_PAGE_COUNT,
            GuideFragment.Companion::newInstance,
        )
    }

    override fun onBackPressed() {
        nav("/main/MainActivity")
    }

    override fun createObserver() {
        LiveBus.get()
            .subscribe("common_guide_next_page", Int::class.java)
            .observe(this) {
                // The posted value is treated as the current index, so 2 scrolls to page 3 with
                // animation.
                viewpager_guide.setCurrentItem(it + 1, true)
            }
    }
}
