/*
 * Shows one class record as two tabs: a learning report and a class review. initView takes the
 * ClassRecordBean from the intent, titles the screen with its date and lesson name, and prints the
 * start and end times as an HH:mm range. initTabLayout then gives the same record to both
 * fragments, places them in the pager through ClassRecordTabAdapter, and builds a MagicIndicator
 * navigator that is bound to that pager. The navigator counts tabs from titles while the pager
 * counts pages from fragments, so both must stay the same length and order.
 */
package cn.com.melvonex.b_module_class.ui

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.adapter.ClassRecordTabAdapter
import cn.com.melvonex.b_module_class.viewmodel.VmClassRecordDetail
import cn.com.dratavo.a_common.app.widget.viewpager.NoScrollViewPager
import cn.com.dratavo.a_common.app.widget.viewpager.ScaleTransitionPagerTitleView
import cn.com.dratavo.a_common.data.model.bean.ClassRecordBean
import cn.com.dratavo.a_common.ui.base.BaseActivity

import com.blankj.utilcode.util.TimeUtils

import java.util.ArrayList

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class ClassRecordDetailActivity : BaseActivity<VmClassRecordDetail>() {
    lateinit var classRecord: ClassRecordBean
    /**
     * Index 0 holds the H5 report fragment and index 1 the track fragment, matching the order of
     * titles.
     */
    private val fragments = ArrayList<Fragment>(2)
    /**
     * getCount returns this array's size, and each tab label is looked up by its pager index.
     */
    private var titles = arrayOf("学习报告", "课堂回顾")
    override fun layoutId(): Int =
        R.layout.fragment_class_record_detail

    override fun initView(savedInstanceState: Bundle?) {
        // The non-null cast fails if the "classRecord" extra is missing.
        classRecord = intent.getSerializableExtra("classRecord") as ClassRecordBean
        initTitleBar("${classRecord.createDate} ${classRecord.lessonName}")
        // Any exception while formatting is printed and the time label stays unset, but the tabs
        // are still built.
        try {
            val start = TimeUtils.millis2String(
                classRecord.startTime.toLongOrNull() ?: 0, TimeUtils.getSafeDateFormat("HH:mm")
            )
            val end = TimeUtils.millis2String(
                classRecord.endTime.toLongOrNull() ?: 0, TimeUtils.getSafeDateFormat("HH:mm")
            )
            // For example, "09:00-09:45".
            findViewById<TextView>(R.id.tv_class_time).text = "${start}-${end}"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Must run after classRecord is assigned, because both fragments receive it as an
        // argument.
        initTabLayout()

    }

    /**
     * fragments is never cleared, so a second call would append two more pages.
     */
    private fun initTabLayout() {
        val classRecordDetailH5Fragment = ClassRecordDetailH5Fragment()
        val dataStar = Bundle().apply {
            putSerializable("classRecord", classRecord)
        }
        classRecordDetailH5Fragment.arguments = dataStar
        fragments.add(
            classRecordDetailH5Fragment
        )
        val classRecordDetailTrackFragment = ClassRecordDetailTrackFragment()
        val dataGrowth = Bundle().apply {
            putSerializable("classRecord", classRecord)
        }
        classRecordDetailTrackFragment.arguments = dataGrowth
        fragments.add(
            classRecordDetailTrackFragment
        )

        val mAdapter =
            ClassRecordTabAdapter(supportFragmentManager, titles, fragments)
        findViewById<NoScrollViewPager>(R.id.viewpager).adapter = mAdapter
        // The limit equals the page count, so both pages stay attached while the user switches
        // tabs.
        findViewById<NoScrollViewPager>(R.id.viewpager).offscreenPageLimit = fragments.size
        //设置tablayout的点击事件
        val commonNavigator = CommonNavigator(mActivity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
                // The title view is built from the context the navigator passes in.
                val clipPagerTitleView: ScaleTransitionPagerTitleView? = context?.run {
                    ScaleTransitionPagerTitleView(this)
                }
                clipPagerTitleView?.text = titles[index]
                clipPagerTitleView?.textSize = 14F
                clipPagerTitleView?.normalColor = ContextCompat.getColor(context!!,R.color.color_666)
                clipPagerTitleView?.selectedColor = ContextCompat.getColor(context!!,R.color.color_333)
                // A tap selects the pager page with the same index, and the binding below then
                // moves the indicator.
                clipPagerTitleView?.setOnClickListener {
                    findViewById<NoScrollViewPager>(R.id.viewpager).currentItem = index
                }

                return clipPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth of 32dp instead of the
                // title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 32.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.setColors(ContextCompat.getColor(context!!,R.color.colorPrimary))
                return indicator
            }

        }
        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator so the two stay in
        // sync.
        ViewPagerHelper.bind(findViewById(R.id.magic_indicator), findViewById(R.id.viewpager))

    }
}
