/*
 * Pages through a list of dot-matrix player items. launch passes the list and a start index as
 * intent extras, and initView reads them back and builds one DotPlayFragment per item, each
 * carrying its item in its arguments bundle. A ViewPager shows the fragments and starts on the
 * given index. It rewrites the title bar as "position/total" whenever another page is selected.
 */
package cn.com.melvonex.b_module_class.clazz.ui.dot

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.adapter.ClassLiveDotViewAdapter
import cn.com.melvonex.b_module_class.clazz.viewmodel.VmClassTrackDetail
import cn.com.dratavo.a_common.data.clazz.DotMatrixPlayerItemBean
import cn.com.dratavo.a_common.ui.base.BaseActivity

import kotlinx.android.synthetic.main.fragment_dot_play.*

class DotPlayActivity : BaseActivity<VmClassTrackDetail>() {

    companion object {
        fun launch(
            context: Context,
            list: ArrayList<DotMatrixPlayerItemBean>,
            index: Int = 0
        ) {
            val intent = Intent(
                context,
                DotPlayActivity::class.java
            )
            // The list travels as a Serializable extra, so its items must be serializable to be
            // read back in initView.
            intent.putExtra("list", list)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }

    private var index: Int = 0
    private var dotMatrixPageList = arrayListOf<DotMatrixPlayerItemBean>()
    private val fragments = arrayListOf<Fragment>()

    override fun layoutId(): Int {
        return R.layout.fragment_dot_play
    }

    override fun initView(savedInstanceState: Bundle?) {
        index = intent.getIntExtra("index", 0)
        dotMatrixPageList =
            intent.getSerializableExtra("list") as ArrayList<DotMatrixPlayerItemBean>
        updateTitle(index)
        initStatusBar()
        updateUI()
    }

    private fun updateUI() {
        // Cleared first so that a repeat call does not add a second set of fragments.
        fragments.clear()
        for (data in dotMatrixPageList) {
            val fragment = DotPlayFragment()
            val bundle = Bundle()
            bundle.putSerializable(
                "DotMatrixPlayerItemBean",
                data
            )
            fragment.arguments = bundle
            fragments.add(fragment)
        }

        viewPager.adapter = ClassLiveDotViewAdapter(
            supportFragmentManager,
            fragments
        )
        // Keeps one page on each side alive, so neighbouring pages stay loaded while swiping.
        viewPager.offscreenPageLimit = 1
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateTitle(position)
            }
        })
        // Jumps to the start page without animation; the title for that page has already been set
        // in initView.
        viewPager.setCurrentItem(
            index,
            false
        )
    }

    // Titles are one-based: page index 2 of a five-item list reads "3/5".
    fun updateTitle(index: Int) {
        initTitleBar(
            "${index + 1}/${dotMatrixPageList.size}"
        )
    }
}
