/*
 * Shows a paged homework list filtered by a chosen subject, with pull-to-refresh, load-more, a
 * subject popup, search navigation and a pen battery indicator. initView wires the listeners and
 * builds the adapter over the shared homeWorkList, then asks the view model for subjects.
 * createObserver registers the observers that fill the popup and the list. reqHomeworkList is the
 * single path for list requests: a refresh resets to page 1 and clears the list, while a load-more
 * advances pageIndex only while pageCount is larger. The homeWorkListData observer appends each
 * page, takes pageIndex and pageCount from the response and settles the refresh and load-more
 * states.
 */
package cn.com.dratavo.b_module_home.ui

import android.os.Bundle
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.BatteryView
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.popup.SubjectListPopupWindow
import cn.com.dratavo.a_common.app.widget.recyclerview.CustomLoadMoreViewSmall
import cn.com.dratavo.a_common.data.model.bean.HomeWorkListBean
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PreOrNextHomework
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.b_module_home.adapter.HomeworkListAdapter
import cn.com.dratavo.b_module_home.ui.detail.HomeworkDetailActivity
import cn.com.dratavo.b_module_home.viewmodel.VmHomeworkList

import com.kingja.loadsir.callback.SuccessCallback

import java.util.ArrayList

import me.hgj.jetpackmvvm.network.NetworkUtil

open class HomeworkListFragment : BaseFragment<VmHomeworkList>() {

    /**
     * Created in initView; null before that, so every use is null-checked.
     */
    var homeworkListAdapter: HomeworkListAdapter? = null
    /**
     * Total page count from the last successful response. It starts at 0, so a load-more before
     * any response goes straight to loadMoreEnd (0 > 1 is false).
     */
    var pageCount = 0//总页数
    var subjectPopupWindow: SubjectListPopupWindow? = null
    /**
     * The adapter holds this same list instance, so it is only mutated in place with clear and
     * addAll, each followed by notifyDataSetChanged. Reassigning it would detach it from the
     * adapter.
     */
    var homeWorkList: ArrayList<HomeWorkListBean> = arrayListOf() // 作业列表
    /**
     * The page last requested. It is incremented before a load-more request, reset to 1 on
     * refresh, then overwritten by the page number in the response.
     */
    var pageIndex: Int = 1// 作业页码
    /**
     * Stays empty until a subject is picked in the popup. It is sent as the lesson filter for list
     * requests, search and the detail screen.
     */
    var selectLessonId = ""
    var selectLessonName = "全部学科"

    override fun layoutId(): Int = R.layout.fragment_homework

    override fun initView(savedInstanceState: Bundle?) {
        initFakeStatusView(requireView().findViewById(R.id.fake_status_bar))

        // The popup is only assigned at the end of initView, and the field is read when the tap
        // happens, not when the listener is set.
        requireView().findViewById<TextView>(R.id.tv_lesson_name).setOnClickListener {
            subjectPopupWindow?.showPopupWindow(requireView().findViewById(R.id.tv_lesson_name))
        }
        //搜索
        requireView().findViewById<ConstraintLayout>(R.id.cl_search).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("lessonId", selectLessonId)
            bundle.putSerializable("noteId", "")
            nav(R.id.action_homeworkFragment_to_homeworkSearchFragment, bundle)
        }
        initLoadSir(requireView().findViewById(R.id.rv_homework))

        //下拉刷新
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            // Pull-to-refresh always restarts from page 1.
            reqHomeworkList(false)
        }

        //列表
        homeworkListAdapter = HomeworkListAdapter(homeWorkList)
        homeworkListAdapter?.run {
            loadMoreModule.setOnLoadMoreListener {
                reqHomeworkList(true)
            }
            loadMoreModule.loadMoreView = CustomLoadMoreViewSmall()
            // The position indexes homeWorkList directly, which holds because the adapter displays
            // that same list. Null fields are passed on as empty strings.
            setOnItemClickListener { _, _, position ->
                val homeworkInfo = homeWorkList[position]
                val homework = PreOrNextHomework(
                    homeworkInfo.name ?: "",
                    homeworkInfo.classId ?: "",
                    homeworkInfo.testId ?: "",
                    homeworkInfo.courseId ?: "",
                    lessonId = selectLessonId
                )
                HomeworkDetailActivity.launch(mActivity, homework)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_homework).adapter = homeworkListAdapter
        initPopupWindow()

        requireView().findViewById<TextView>(R.id.tv_lesson_name).text = selectLessonName
        // initView itself never requests the homework list. That happens only through
        // reqHomeworkList, from a subject pick, a swipe, a load-more or the homework_list_refresh
        // event.
        mViewModel.getSubjectList_2()
    }

    /**
     * When offline, it stops the spinner and marks load-more as failed so the user can retry,
     * leaving pageIndex and the list unchanged.
     */
    private fun reqHomeworkList(isLoadMore: Boolean = false) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showShort(getString(R.string.network_error))
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            if (isLoadMore) homeworkListAdapter?.loadMoreModule?.loadMoreFail()
            return
        }
        if (!isLoadMore) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
            pageIndex = 1
            homeWorkList.clear()
            // Load-more is turned off during a refresh so scrolling cannot request page 2 before
            // page 1 arrives. The homeWorkListData observer turns it back on after a successful,
            // non-empty response.
            homeworkListAdapter?.loadMoreModule?.isEnableLoadMore = false
            homeworkListAdapter?.notifyDataSetChanged()
            mViewModel.homeworkList("", selectLessonId, pageIndex)
        } else {
            // A load-more is ignored while a refresh is in flight, so pages from two different
            // requests are not mixed.
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
                return

            // Pull-to-refresh is disabled while the next page is pending. The homeWorkListData
            // observer re-enables it whenever a response arrives.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false
            homeworkListAdapter?.notifyDataSetChanged()

            // For example, with pageCount 3 and pageIndex 2, page 3 is requested; with pageIndex
            // 3, the end-of-list footer is shown instead.
            if (pageCount > pageIndex) {
                pageIndex++
                mViewModel.homeworkList("", selectLessonId, pageIndex)
            } else {
                //显示加载到底的提示
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true
                homeworkListAdapter?.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    override fun createObserver() {
        dataObserver()
        observerPen()
    }

    private fun dataObserver() {
        //科目
        mViewModel.subjectListResultLiveData.observe(viewLifecycleOwner, { resultState ->

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            // An empty subject list still runs the code below, so the popup and the bus receive
            // empty lists.
            if (resultState.isSuccess) {
                if (resultState.result.isEmpty()) {
                    showToast("暂无学科")
                    requireView().findViewById<TextView>(R.id.tv_lesson_name).text = "暂无学科"
                    loadservice.showEmpty()
                }

                // Two lists with the same content are built, one for the popup and one posted on
                // the bus, so the two receivers do not share one instance.
                val newSubjectListSelectBean = arrayListOf<SubjectListBean>()
                val newSubjectListBean = arrayListOf<SubjectListBean>()
                resultState.result.forEach { bean ->
                    newSubjectListSelectBean.add(SubjectListBean(bean.lessonName, bean.lessonId))
                    newSubjectListBean.add(SubjectListBean(bean.lessonName, bean.lessonId))
                }
                subjectPopupWindow?.setSubjectListResult(newSubjectListSelectBean, true)

                //首页获取to学科id，名称
                LiveBus.get().postEvent("top_subject_list", newSubjectListBean)

            } else {
                showToast(resultState.errMessage)
                // A failed subject request switches the list area to the empty state.
                loadservice.showCallback(EmptyCallback::class.java)
            }
        })

        //top班级切换，刷新数据
        LiveBus.get().subscribe("homework_top_class_refresh", Boolean::class.java)
            .observe(this, {
                // A class switch refetches subjects, not the homework list directly.
                mViewModel.getSubjectList_2()
            })
        LiveBus.get()
            .subscribe("homework_top_class_refresh_try", Boolean::class.java)
            .observe(this, {
                // A retry only happens when the popup holds no subjects. If the popup is null, the
                // comparison is false and nothing is requested.
                if (it == true && subjectPopupWindow?.getSubjectListSize() == 0) {
                    mViewModel.getSubjectList_2()
                }
            })

        //作业
        LiveBus.get().subscribe("homework_list_refresh", Boolean::class.java)
            .observe(this, {
                if (it == true) {
                    reqHomeworkList(false)
                }
            })

        mViewModel.homeWorkListData.observe(viewLifecycleOwner, { resultState ->

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true
            if (resultState.isSuccess) {
                // With no records, the list is cleared and the empty state is shown, while
                // pageIndex and pageCount keep their previous values.
                if (resultState.result.recordCount == 0) {
                    homeWorkList.clear()
                    homeworkListAdapter?.notifyDataSetChanged()
                    loadservice.showCallback(EmptyCallback::class.java)
                } else {
                    loadservice.showCallback(SuccessCallback::class.java)
                    // The server's page numbers replace the local ones.
                    pageIndex = resultState.result.pageIndex
                    pageCount = resultState.result.pageCount
                    // Pages are appended here. For a refresh, replacing the old rows relies on the
                    // clear done in reqHomeworkList.
                    homeWorkList.addAll(resultState.result.data)
                    homeworkListAdapter?.notifyDataSetChanged()
                    homeworkListAdapter?.loadMoreModule?.isEnableLoadMore = true

                    // The first page only enables load-more. For later pages, for example
                    // pageIndex 2 of pageCount 2, the footer shows the end of the list; below the
                    // page count it completes normally.
                    if (pageIndex != 1) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled =
                            true
                        if (pageIndex < resultState.result.pageCount) {
                            homeworkListAdapter?.loadMoreModule?.loadMoreComplete()
                        } else {
                            // 显示加载到底的提示
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled =
                                true
                            homeworkListAdapter?.loadMoreModule?.loadMoreEnd(false)
                        }
                    }
                }
            } else {
                showToast(resultState.errMessage)
                // On a failed page after the first, pageIndex is stepped back, so the next
                // load-more requests that same page again.
                if (pageIndex > 1) {
                    pageIndex--
                    homeworkListAdapter?.loadMoreModule?.loadMoreFail()
                } else {
                    loadservice.showCallback(EmptyCallback::class.java)
                }
            }
        })
    }

    /**
     * 笔状态监听
     */
    private fun observerPen() {
        shareViewModel.penInfoLiveData.observe(viewLifecycleOwner) {
            // The safe calls skip the update if the view or the battery widget is absent.
            view?.findViewById<BatteryView>(R.id.batteryView)?.updatePenInfo(it)
        }
    }

    private fun initPopupWindow() {
        // Stays null without a context. Every later use of the popup goes through a safe call.
        subjectPopupWindow = context?.let { SubjectListPopupWindow(it) }
        subjectPopupWindow?.setListener(object : SubjectListPopupWindow.ItemClickListener {
            override fun onclick(subjectBean: SubjectListBean) {
                this@HomeworkListFragment.selectLessonId = subjectBean.lessonId
                this@HomeworkListFragment.selectLessonName = subjectBean.lessonName
                requireView().findViewById<TextView>(R.id.tv_lesson_name).text = subjectBean.lessonName
                // Picking a subject reloads from page 1 using the new lessonId.
                reqHomeworkList()
            }
        })
    }
}
