/*
 * Shows the pen strokes for one page of a live class. initView reads a PageDetailInfo from the
 * arguments and sets up the LiveDotView with that page's print size, background url and a per-page
 * trajectory file. createObserver then listens on the LiveBus channel "class_live_dot_preview" and
 * appends each incoming point list whose page matches this page. onDestroyView detaches that same
 * observer instance, so createObserver must have run first, or the lateinit field throws.
 */
package cn.com.melvonex.b_module_class.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.viewmodel.VmClassLiveDetail
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.TempLogUtil
import cn.com.dratavo.a_common.data.model.bean.PageDetailInfo
import cn.com.dratavo.a_common.data.model.bean.PageDotPreBean
import cn.com.dratavo.a_common.dmpen.constant.DotMatrixPenConstant
import cn.com.dratavo.a_common.dmpen.view.LiveDotView
import cn.com.dratavo.a_common.ui.base.BaseFragment

import java.io.File

class ClassLiveDotViewFragment : BaseFragment<VmClassLiveDetail>() {
    lateinit var pageDetailInfo: PageDetailInfo
    private lateinit var observeForever: Observer<PageDotPreBean>

    override fun layoutId(): Int =
        R.layout.activity_class_live_detail_fragment

    override fun initView(savedInstanceState: Bundle?) {
        // The non-null cast fails if the arguments or the "pageDetailInfo" entry are absent.
        pageDetailInfo = arguments?.getSerializable("pageDetailInfo") as PageDetailInfo
        // The label receives the page value but is hidden on the next line.
        requireView().findViewById<TextView>(R.id.tv_page)
            .text = pageDetailInfo.resourcePage
        requireView().findViewById<View>(R.id.tv_page).visibility=View.GONE
        val filePath = mViewModel.getClassRecordFile(pageDetailInfo.courseRecordId)
        // For example, resourcePage "3" gives live_page_3.txt inside the directory that the view
        // model returns for the course record.
        val file = File(filePath, "live_page_${pageDetailInfo.resourcePage}.txt")
        // Width and height arrive as strings. A value such as "148" becomes 148f, while a
        // non-numeric value falls back to the A5 constant.
        requireView().findViewById<LiveDotView>(R.id.dotView).resetSizeAndTrajectoryFile(
            pageDetailInfo.printWidth.toFloatOrNull() ?: DotMatrixPenConstant.PAGE_PRINT_WIDTH_A5,
            pageDetailInfo.printHeight.toFloatOrNull() ?: DotMatrixPenConstant.PAGE_PRINT_HEIGHT_A5,
            pageDetailInfo.url,
            file
        )
    }

    override fun createObserver() {
        super.createObserver()
        // The observer is kept in a field so that onDestroyView can remove exactly this instance.
        observeForever = Observer { pageDotPreBean ->
            if (pageDotPreBean != null) {
                // Only draw strokes that belong to this fragment's page
                if (!pageDotPreBean.pointList.isNullOrEmpty()) {
                    if (pageDotPreBean.page == pageDetailInfo.resourcePage) {
                        requireView().findViewById<LiveDotView>(R.id.dotView)
                            .addPointList(pageDotPreBean.pointList)
                        TempLogUtil.debug("有笔迹----->${pageDetailInfo.resourcePage}--->${pageDotPreBean.pointList.size}")
                    }
                }
            }
        }
        // observeForever is not tied to a lifecycle, so events keep arriving until the matching
        // removeObserver call with the same key and type.
        LiveBus.get()
            .subscribe("class_live_dot_preview", PageDotPreBean::class.java)
            .observeForever(observeForever)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this removal, events after the view is gone would reach requireView, which
        // throws once there is no view.
        LiveBus.get()
            .subscribe("class_live_dot_preview", PageDotPreBean::class.java)
            .removeObserver(observeForever)
    }
}
