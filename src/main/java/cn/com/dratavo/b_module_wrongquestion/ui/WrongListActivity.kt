/*
 * Shows the wrong questions of a lesson in two tabs, split by mastery status, each tab a
 * WrongListFragment in a ViewPager linked to a MagicIndicator tab strip. initView reads the lesson
 * id and topic ids from the intent, builds the tabs and wires the knowledge-point, export-record
 * and export buttons. createObserver listens on LiveBus for a new topic selection and for each
 * tab's item count. Those counts are kept in listCounts, where they drive the tab titles and
 * decide whether export may open. currentIndex follows the visible page and is sent to the export
 * dialog as its masterStatus.
 */
package cn.com.dratavo.b_module_wrongquestion.ui

import android.content.Context
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.viewpager.ScaleTransitionPagerTitleView
import cn.com.dratavo.a_common.data.model.bean.TopicListData
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_wrongquestion.R
import cn.com.dratavo.b_module_wrongquestion.adapter.WrongListTabAdapter
import cn.com.dratavo.b_module_wrongquestion.viewmodel.VmWrongNoteList

import kotlinx.android.synthetic.main.fragment_wrong_note_list.*

import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class WrongListActivity : BaseActivity<VmWrongNoteList>() {


    override fun layoutId(): Int {
        return R.layout.fragment_wrong_note_list
    }

    /**
     * One fragment per title; a fragment's list index is the same number it gets as masterStatus.
     */
    private val fragments = ArrayList<Fragment>(2)
    private val titles = arrayOf("未掌握", "掌握")

    /**
     * Item count per tab, indexed like titles. Both stay 0 until the first LiveBus count arrives,
     * so export only shows the toast until then.
     */
    private val listCounts = arrayOf(0, 0)

    private var mLessonId: String = ""
    private var mTopicsIds: ArrayList<String> = ArrayList()
    private var mTopicListData: ArrayList<TopicListData> = ArrayList()

    /**
     * Index of the visible tab. It starts at 0 to match the ViewPager's first page.
     */
    private var currentIndex = 0


    override fun initView(savedInstanceState: Bundle?) {


        initTitleBar(getString(R.string.allWrong_title))

        intent?.let {
            mLessonId = it.getStringExtra("lessonId") ?: ""
            mTopicsIds = it.getStringArrayListExtra("ids")!!
        }


        // Must run after the extras are read, because every fragment bundle is built from
        // mLessonId and mTopicsIds.
        initTabLayout()

        // The count is shown only for a non-empty selection, e.g. three ids give the label with
        // (3).
        tv_knowledge.text =
            if (mTopicsIds.size > 0) "选择知识点(${mTopicsIds.size})" else "选择知识点"

        tv_knowledge.setOnClickListenerNoRepeat {

            val bundle: Bundle = Bundle()
            bundle.putString("lessonId", mLessonId)
            bundle.putStringArrayList("ids", mTopicsIds as java.util.ArrayList<String>?)
            navActivity(KnowledgePointsActivity::class.java, bundle)
        }

        tv_exportRocord.setOnClickListenerNoRepeat {


            navActivity(WrongExportRecordActivity::class.java)

        }


        tv_export.setOnClickListenerNoRepeat {


            // Reads the count of the tab now shown; a count of 0 stops here with a toast and no
            // dialog.
            val number = listCounts[currentIndex]

            if (number == 0) {
                ToastUtil.showShort("没有错题可导出哦~")
                return@setOnClickListenerNoRepeat
            }

            val fragment = WrongExportDialogFragment()
            val bundle = Bundle()

            bundle.putStringArrayList("topicsId", mTopicsIds as java.util.ArrayList<String>?)
            bundle.putString("lessonId", mLessonId)
            // The tab index doubles as the mastery status, the same value the fragment at that
            // index received.
            bundle.putInt("masterStatus", currentIndex)

            bundle.putSerializable("topicListData", mTopicListData)


            bundle.putInt("topicsNum", number)
            fragment.arguments = bundle
            fragment.show(this.supportFragmentManager, "exportDialogFragment")


        }


    }

    private fun initTabLayout() {
        // Titles carry the current counts; when the tabs are first built both counts are still 0.
        titles[0] = "未掌握(${listCounts[0]})"
        titles[1] = "掌握(${listCounts[1]})"
        for (i in titles.indices) {
            val fragment = WrongListFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("topicsId", mTopicsIds as java.util.ArrayList<String>?)
            bundle.putString("lessonId", mLessonId)
            bundle.putInt("masterStatus", i)
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        viewpager.adapter = WrongListTabAdapter(supportFragmentManager, titles, fragments)
        // With two pages this limit keeps both fragments attached instead of recreating the far
        // one on each switch.
        viewpager.offscreenPageLimit = fragments.size
        // Keep the export target in step with the visible page, also when swiping
        viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentIndex = position
            }
        })
        val commonNavigator = CommonNavigator(mActivity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
                val clipPagerTitleView: ScaleTransitionPagerTitleView? =
                    context?.let { ScaleTransitionPagerTitleView(it) }
                clipPagerTitleView?.text = titles[index]
                clipPagerTitleView?.textSize = 14f
                clipPagerTitleView?.normalColor = ContextCompat.getColor(context!!, R.color.color_666)
                clipPagerTitleView?.selectedColor =
                    ContextCompat.getColor(context!!, R.color.color_333)
                clipPagerTitleView?.setOnClickListener {
                    viewpager.currentItem = index
                    // Set here too, so a tab click updates the export target right away.
                    currentIndex = index
                }
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 32.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.setColors(ContextCompat.getColor(context!!, R.color.colorPrimary))
                return indicator
            }
        }
        magic_indicator.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator, viewpager)
    }


    /**
     * Rewrites the titles array in place, then notifyDataSetChanged makes the navigator call
     * getTitleView again, which reads the new titles[index].
     */
    private fun updateTabLayout() {
        titles[0] = "未掌握(${listCounts[0]})"
        titles[1] = "掌握(${listCounts[1]})"

        val commonNavigator = magic_indicator.navigator
        commonNavigator.notifyDataSetChanged()
    }

    override fun createObserver() {


        // Knowledge point selection coming back from KnowledgePointsActivity
        LiveBus.get()
            .subscribe("wrong_note_id_list", ArrayList::class.java).observe(this, {

                // The list is replaced as a whole. The label below counts every entry, selected or
                // not.
                mTopicListData = it as ArrayList<TopicListData>

                tv_knowledge.text =
                    if (mTopicListData.size > 0) "选择知识点(${mTopicListData.size})" else "选择知识点"

                // The ids are rebuilt from the selected entries only; e.g. three entries with two
                // selected give a label of (3) and two ids.
                mTopicsIds.clear()

                for (index in mTopicListData.indices) {
                    if (mTopicListData[index].isSelected) {
                        mTopicsIds.add(mTopicListData[index].id!!)
                    }
                }

            })


        // Each tab's count arrives on its own key, updates only its own slot and then refreshes
        // both titles.
        LiveBus.get().subscribe("wrong_tab_unread_0", Int::class.java).observe(this, {

            listCounts[0] = it
            updateTabLayout()
        })
        LiveBus.get().subscribe("wrong_tab_unread_1", Int::class.java).observe(this, {
            listCounts[1] = it
            updateTabLayout()
        })

    }


}
