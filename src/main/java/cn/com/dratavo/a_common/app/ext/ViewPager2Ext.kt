/*
 * Extension functions that connect a ViewPager2 to its fragment pages and tie a MagicIndicator tab
 * strip to the pager. init and both initMain overloads set whether swiping is allowed and install
 * a FragmentStateAdapter. init serves a ready-made fragment list, while initMain builds each page
 * on demand from a lambda and keeps every page retained offscreen. bindViewPager2 builds a
 * CommonNavigator whose titles come from a string list, and registers a page-change callback that
 * forwards selection, scroll and scroll-state events to the indicator. Tapping a title moves the
 * pager, and the action callback runs both on a tap and on a page change.
 */
package cn.com.dratavo.a_common.app.ext

import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.application.BaseApplication
import cn.com.dratavo.a_common.app.widget.viewpager.ScaleTransitionPagerTitleView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * 初始化ViewPager2
 * @receiver ViewPager2
 * @param activity AppCompatActivity
 * @param fragments ArrayList<Fragment>
 * @param isUserInputEnabled Boolean 是否可以滑动 默认是
 * @return ViewPager2
 */
fun ViewPager2.init(
    activity: AppCompatActivity,
    fragments: ArrayList<Fragment>,
    isUserInputEnabled: Boolean = true
): ViewPager2 {
    // When this is false, swipe gestures are ignored, but code can still change pages by setting
    // currentItem.
    this.isUserInputEnabled = isUserInputEnabled
    // Passing the activity makes the activity's FragmentManager and lifecycle own the page
    // fragments.
    this.adapter = object : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun createFragment(position: Int): Fragment {
            // The same instances from the list are returned, so position 0 shows fragments[0].
            // Because getItemCount is the list size, position always falls within the list.
            return fragments[position]
        }
    }
    return this
}

// 绑定viewPager
fun MagicIndicator.bindViewPager2(
    viewPager: ViewPager2?,
    mStringList: ArrayList<String> = arrayListOf(),
    action: (index: Int) -> Unit = {}
) {
    // The navigator is built with the application context, not the indicator's context.
    val commonNavigator = CommonNavigator(BaseApplication.app)
    commonNavigator.adapter = object : CommonNavigatorAdapter() {
        // The number of titles equals the list size, so an empty list produces a strip with no
        // tabs.
        override fun getCount(): Int = mStringList.size
        override fun getIndicator(context: Context): IPagerIndicator {
            return LinePagerIndicator(context).apply {
                //改变线的外观
                mode = LinePagerIndicator.MODE_EXACTLY
                // MODE_EXACTLY draws a line of fixed width (24dp here), not one that matches the
                // title width; its height is 6dp with 2dp rounded corners.
                lineHeight = UIUtil.dip2px(context, 6.0).toFloat()
                lineWidth = UIUtil.dip2px(context, 24.0).toFloat()
                roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                //设置动画
                startInterpolator = AccelerateInterpolator()
                // The line's leading edge speeds up while its trailing edge slows down, which
                // stretches the line during a swipe. The factor 2.0 strengthens the easing.
                endInterpolator = DecelerateInterpolator(2.0f)

                //设置线的颜色
                setColors(ContextCompat.getColor(context, R.color.colorPrimary))
            }
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            return ScaleTransitionPagerTitleView(BaseApplication.app).apply {
                // The navigator only asks for indexes from 0 to getCount() - 1, so this lookup
                // stays inside mStringList.
                text = mStringList[index]
                textSize = 16f
                normalColor = ContextCompat.getColor(context, R.color.color_9499)
                selectedColor = ContextCompat.getColor(context, R.color.color_333)
                setOnClickListener {
                    // Setting currentItem to a different page also fires onPageSelected below, so
                    // action can run twice for one tap: once from the page change and once here.
                    viewPager!!.currentItem = index
                    action.invoke(index)

                }
            }
        }
    }

    // The navigator must be attached before page events start arriving, because the forwarded
    // calls below drive it.
    navigator = commonNavigator
    viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            //修改当前page
            //页面切换选中、未选中的样式变化，实际上是处理导航器的样式切换
            this@bindViewPager2.onPageSelected(position)
            action.invoke(position)
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            this@bindViewPager2.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            this@bindViewPager2.onPageScrollStateChanged(state)
        }
    })
}

/**
 * Fragment设置viewPager2
 * @receiver ViewPager2
 * @param fragment Fragment
 * @param isUserInputEnable Boolean 是否可以滑动
 * @param pageCount Int 页面数量
 * @param createFragment [@kotlin.ExtensionFunctionType] Function1<Int, Fragment>
 * @return ViewPager2
 */
fun ViewPager2.initMain(
    fragment: Fragment,
    isUserInputEnable: Boolean,
    pageCount: Int,
    createFragment: Int.() -> Fragment
): ViewPager2 {
    this.isUserInputEnabled = isUserInputEnable
    // Setting the limit to pageCount keeps every page created and retained once visited.
    // ViewPager2 rejects values below 1, so pageCount must be at least 1.
    this.offscreenPageLimit = pageCount
    // The host Fragment's child FragmentManager and lifecycle own the pages.
    this.adapter = object : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            return pageCount
        }

        override fun createFragment(position: Int): Fragment {
            // The position is the lambda's receiver, so position 2 calls 2.createFragment(). The
            // adapter calls it lazily, whenever it needs a page that has no fragment yet.
            return createFragment.invoke(position)
        }
    }
    return this
}

/**
 *
 * Activity设置viewPager2
 * @receiver ViewPager2
 * @param fragment FragmentActivity
 * @param isUserInputEnable Boolean 是否可以滑动
 * @param pageCount Int  页面数量
 * @param createFragment [@kotlin.ExtensionFunctionType] Function1<Int, Fragment>
 * @return ViewPager2
 */
fun ViewPager2.initMain(
    fragment: FragmentActivity,
    isUserInputEnable: Boolean,
    pageCount: Int,
    createFragment: Int.() -> Fragment
): ViewPager2 {
    this.isUserInputEnabled = isUserInputEnable
    this.offscreenPageLimit = pageCount
    // This works like the Fragment overload, but the pages belong to the activity's
    // FragmentManager.
    this.adapter = object : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            return pageCount
        }

        override fun createFragment(position: Int): Fragment {
            return createFragment.invoke(position)
        }
    }
    return this
}
