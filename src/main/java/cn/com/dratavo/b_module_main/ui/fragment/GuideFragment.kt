/*
 * Shows one page of a four-page guide, picked by an index that newInstance stores in the fragment
 * arguments. initView reads that index and inflates a layout into container_guide. Pages 0 to 2
 * get the shared page layout, filled with that page's image, description and dot indicator; page 3
 * gets the closing layout. It then wires clicks: the skip and launch views route to
 * "/main/MainActivity", and a tap on the page body goes to nextPage, which posts a next-page event
 * on LiveBus for another component to handle.
 */
package cn.com.dratavo.b_module_main.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_main.R
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * Argument key written by newInstance and read by initView.
 */
private const val PAGE_INDEX = "page_index"

class GuideFragment : BaseFragment<BaseViewModel>() {

    override fun layoutId(): Int {
        return R.layout.fragment_guide_container
    }

    override fun initView(savedInstanceState: Bundle?) {
        // i is null when the fragment has no arguments and -1 when the key is absent; neither
        // value matches a branch, so nothing is inflated and only the click wiring below runs.
        val i = arguments?.getInt(PAGE_INDEX, -1)
        when (i) {
            0 -> {
                // With attachToRoot set to true, the inflated page is added straight into
                // container_guide, which is why the findViewById calls on the fragment view below
                // can reach iv_guide, tv_des and iv_guide_dot.
                LayoutInflater.from(mActivity).inflate(
                    R.layout.fragment_guide_common,
                    view?.findViewById<ViewGroup>(R.id.container_guide),
                    true
                )
                view!!.findViewById<ImageView>(R.id.iv_guide)
                    .setImageResource(R.mipmap.guide_01)
                view!!.findViewById<TextView>(R.id.tv_des).text = getString(R.string.write_homework)
                view!!.findViewById<ImageView>(R.id.iv_guide_dot)
                    .setImageResource(R.mipmap.guide_dot_01)
            }
            1 -> {
                LayoutInflater.from(mActivity).inflate(
                    R.layout.fragment_guide_common,
                    view?.findViewById<ViewGroup>(R.id.container_guide),
                    true
                )
                view!!.findViewById<ImageView>(R.id.iv_guide)
                    .setImageResource(R.mipmap.guide_02)
                view!!.findViewById<TextView>(R.id.tv_des).text = getString(R.string.submit_homework)
                view!!.findViewById<ImageView>(R.id.iv_guide_dot)
                    .setImageResource(R.mipmap.guide_dot_02)
            }
            2 -> {
                LayoutInflater.from(mActivity).inflate(
                    R.layout.fragment_guide_common,
                    view?.findViewById<ViewGroup>(R.id.container_guide),
                    true
                )
                view!!.findViewById<ImageView>(R.id.iv_guide)
                    .setImageResource(R.mipmap.guide_03)
                view!!.findViewById<TextView>(R.id.tv_des).text = getString(R.string.check_answer)
                view!!.findViewById<ImageView>(R.id.iv_guide_dot)
                    .setImageResource(R.mipmap.guide_dot_03)
            }
            // The closing page inflates its own layout and sets no image, text or dot.
            3 -> {
                LayoutInflater.from(mActivity).inflate(
                    R.layout.fragment_guide_end,
                    view?.findViewById<ViewGroup>(R.id.container_guide),
                    true
                )
            }
        }

        // Listeners are attached after inflation, so views from the inflated page can be looked
        // up. The clicked view is identified by comparing it with fresh lookups of the same ids.
        setOnclickNoRepeat(
            view?.findViewById<View>(R.id.tv_skip_guide),
            view?.findViewById<View>(R.id.btn_launch),
            view?.findViewById<View>(R.id.rl_root)
        ) {
            when (it) {
                view?.findViewById<View>(R.id.tv_skip_guide) -> {
                    mActivity?.nav("/main/MainActivity")
                }
                view?.findViewById<View>(R.id.btn_launch) -> {
                    mActivity?.nav("/main/MainActivity")
                }
                view?.findViewById<View>(R.id.rl_root) -> {
                    nextPage(i)
                }
            }
        }
    }

    /**
     * Only positions 0, 1 and 2 post "common_guide_next_page". Position 3 (the closing page), -1
     * and null post nothing, so tapping the last page's body does not move on. For example, a root
     * tap on page 1 posts the event with the value 1.
     */
    private fun nextPage(position: Int?) {
        if (position == null) return

        if (position in 0..2) {
            LiveBus.get().postEvent("common_guide_next_page", position)
        }
    }

    companion object {
        /**
         * Builds a guide page for pageIndex; initView handles 0 to 3, and any other value leaves
         * the container empty.
         */
        fun newInstance(pageIndex: Int): GuideFragment {
            val fragment = GuideFragment()
            val bundle = Bundle()
            bundle.putInt(PAGE_INDEX, pageIndex)
            fragment.arguments = bundle
            return fragment
        }
    }

}
