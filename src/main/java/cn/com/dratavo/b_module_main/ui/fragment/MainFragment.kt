/*
 * Hosts the app's five main pages in a ViewPager2, switched by a bottom tab bar. The tab bar's
 * selection callback drives the pager and also updates a class title view that belongs to the host
 * activity. The selected tab is saved in onSaveInstanceState and read back by getDefaultIndex when
 * the view is rebuilt. onResume and onPause show or hide that shared title view, since it outlives
 * this fragment's visibility.
 */
package cn.com.dratavo.b_module_main.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import cn.com.melvonex.b_module_class.ui.ClassRecordListFragment
import cn.com.dratavo.a_common.app.ext.initMain
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_home.ui.HomeworkListFragment
import cn.com.dratavo.b_module_main.R
import cn.com.dratavo.b_module_main.viewmodel.VMMainFragment
import cn.com.dratavo.b_module_main.widget.BottomTabView
import cn.com.dratavo.b_module_mine.ui.main.MineFragment
import cn.com.dratavo.b_module_statistics.ui.StatisticsFragment
import cn.com.dratavo.b_module_wrongquestion.ui.WrongQuestionFragment
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

/**
 * Page count passed to initMain; it must cover indices 0 to 4, which the page factory below maps
 * to fragments.
 */
private const val MAIN_PAGE_COUNT = 5

class MainFragment : BaseFragment<VMMainFragment>() {

    override fun layoutId(): Int {
        return R.layout.fragment_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The lambda runs with the page index as its receiver (this) and returns the fragment for
        // that slot.
        view!!.findViewById<ViewPager2>(R.id.mainViewpager).initMain(this@MainFragment, false, MAIN_PAGE_COUNT) {
            when (this) {
                0 -> {
                    ClassRecordListFragment()
                }
                1 -> {
                    HomeworkListFragment()
                }
                2 -> {
                    StatisticsFragment()
                }
                3 -> {
                    WrongQuestionFragment()
                }
                4 -> {
                    MineFragment()
                }
                else -> {
                    // Any index outside 0 to 4 falls back to the homework list.
                    HomeworkListFragment()
                }
            }
        }

        // Each selection first updates the class title and then jumps the pager without animation.
        // For example, tab 0 hides the title, tab 2 shows it in the dark style, and tab 3 shows it
        // in the light style.
        view!!.findViewById<BottomTabView>(R.id.tab_main_bottom).init(true, getDefaultIndex(savedInstanceState)) {
            updateClassTitle(it != 0, it == 2)
            view!!.findViewById<ViewPager2>(R.id.mainViewpager).setCurrentItem(it, false)
        }

    }

    /**
     * Returns the tab saved by onSaveInstanceState, or 1 (the homework list) when there is no
     * saved state. If the key is missing, the cast of null to Int throws, the exception is
     * swallowed, and 1 is returned.
     */
    private fun getDefaultIndex(savedInstanceState: Bundle?): Int {
        if (savedInstanceState != null) {
            try {
                return savedInstanceState.get("defaultIndex") as Int
            } catch (e: Exception) {
            }
        }
        return 1
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the tab bar's current index under the key that getDefaultIndex reads.
        outState.putInt("defaultIndex", view!!.findViewById<BottomTabView>(R.id.tab_main_bottom).currentIndex)
    }

    override fun onResume() {
        super.onResume()
        // Sets title visibility from the visible page; darkColor stays at its default of false
        // here.
        updateClassTitle(view!!.findViewById<ViewPager2>(R.id.mainViewpager).currentItem != 0)
    }

    override fun onPause() {
        super.onPause()
        // tv_class_live lives in the activity's layout, not this fragment's, so it is hidden while
        // this fragment is paused.
        updateClassTitle(false)
    }


    /**
     * Looks up the title view in the host activity on every call. show switches it between VISIBLE
     * and GONE, and darkColor picks one of two text and background color pairs.
     */
    private fun updateClassTitle(show: Boolean, darkColor: Boolean = false) {
        mActivity.findViewById<TextView>(R.id.tv_class_live).apply {
            visibility = if (show) {
                View.VISIBLE
            } else {
                View.GONE
            }

            setOnClickListenerNoRepeat {
            }

            // Tab 2 uses color_FF009472 text on a white_50 background; every other case uses white
            // text on color_38C3A1_50.
            if (darkColor) {
                setTextColor(ContextCompat.getColor(mActivity, R.color.color_FF009472))
                setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white_50))
            } else {
                setTextColor(ContextCompat.getColor(mActivity, R.color.white))
                setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_38C3A1_50))
            }
        }
    }


}
