/*
 * Shows a paged list of finished class records under a header for the class that is live now. It
 * reloads the first page on pull-to-refresh or a bus event, and appends later pages on scroll.
 * initView builds the adapter with two headers and requests page 1. The view model's
 * classRecordListData observer then sends each result to handlerClassLiveInfo for the live header
 * and to handlerFinishClassRecordList for the rows. pageIndex and pageCount are shared by the
 * request path and the result path, and the swipe-refresh and load-more controls are toggled so
 * only one request kind runs at a time.
 */
package cn.com.melvonex.b_module_class.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.com.melvonex.b_module_class.R
import cn.com.melvonex.b_module_class.viewmodel.VmClassRecordList
import cn.com.dratavo.a_common.app.config.ENV
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.setNbOnItemClickListener
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.ext.showLoading
import cn.com.dratavo.a_common.app.ext.showNetError
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.BatteryView
import cn.com.dratavo.a_common.app.widget.recyclerview.CustomLoadMoreViewSmall
import cn.com.dratavo.a_common.data.model.bean.ClassRecordBean
import cn.com.dratavo.a_common.data.model.bean.FinishClassRecord
import cn.com.dratavo.a_common.ui.base.BaseFragment
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import me.hgj.jetpackmvvm.ext.util.toStringNotNull
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

/**
 * Fragment that owns the paging state and maps view model results onto the adapter and its
 * headers.
 */
class ClassRecordListFragment : BaseFragment<VmClassRecordList>() {

    /**
     * Backing list shared by reference with the adapter, so it is changed in place and then
     * followed by notifyDataSetChanged. When a response has no records, it holds one placeholder
     * whose classId is "-1000".
     */
    private val classRecordList = ArrayList<ClassRecordBean>()

    /**
     * Page last requested or returned, starting at 1. A refresh resets it to 1, and a successful
     * result replaces it with the server's page number.
     */
    private var pageIndex = 1

    /**
     * Total pages from the last successful response. It stays 0 until then, so a load-more before
     * any result ends loading instead of requesting.
     */
    private var pageCount = 0

    private lateinit var classRecordAdapter: ClassRecordAdapter

    /**
     * The first header holds the live class card or its empty text; the second holds the replay
     * time-window tip.
     */
    private lateinit var headerView: View
    private lateinit var headerView2: View

    override fun layoutId(): Int = R.layout.fragment_class_record_list

    override fun initView(savedInstanceState: Bundle?) {
        val fakeStatusBar = requireView().findViewById<View>(R.id.fake_status_bar)
        initFakeStatusView(fakeStatusBar)

        classRecordAdapter = ClassRecordAdapter(classRecordList)
        headerView =
            LayoutInflater.from(context)
                .inflate(R.layout.fragment_class_record_list_head, null, false)
        classRecordAdapter.addHeaderView(headerView)

        headerView2 =
            LayoutInflater.from(context)
                .inflate(R.layout.fragment_class_record_list_head2, null, false)
        classRecordAdapter.addHeaderView(headerView2)

        // Scrolling to the end calls reqClassRecordList(true), which either fetches the next page
        // or ends load-more.
        classRecordAdapter.loadMoreModule.setOnLoadMoreListener { reqClassRecordList(true) }
        classRecordAdapter.loadMoreModule.loadMoreView = CustomLoadMoreViewSmall()

        //列表点击
        classRecordAdapter.setNbOnItemClickListener { adapter, view, position ->
            val classRecord = classRecordList[position]

            // The placeholder row is skipped so tapping it opens nothing.
            if (classRecord.classId != "-1000") {
                val bundle = Bundle()
                bundle.putSerializable("classRecord", classRecordList[position])
                navActivity(ClassRecordDetailActivity::class.java, bundle)
            }
        }
        //刷新
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            reqClassRecordList(false)
        }

        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = classRecordAdapter
        //状态页配置
        initLoadSir(requireView().findViewById(R.id.recycleView))
        // The loading state shows until the result observer switches it to success or the empty
        // page.
        loadservice.showLoading()
        //首次请求接口
        reqClassRecordList()
    }

    /**
     * 请求课程回放列表
     * @param loadMore 是否加载更多，主要用于刷新(loadMore = false)和加载更多(loadMore = true)
     */
    private fun reqClassRecordList(loadMore: Boolean = false) {
        // Without network nothing is requested. A failed load-more only shows a toast, so the
        // current rows stay, while a refresh swaps the page for the network error view. The
        // spinner is stopped in both cases.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            if (loadMore) {
                ToastUtil.showShort(getString(R.string.network_error))
            } else {
                loadservice.showNetError()
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            return
        }

        // A refresh always restarts from page 1, whatever page was shown before.
        if (!loadMore) {
            pageIndex = 1
            classRecordAdapter.loadMoreModule.isEnableLoadMore = false //这里的作用是防止下拉刷新的时候还可以上拉加载
            mViewModel.getClassRecordList(pageIndex)
        } else {
            // A running refresh takes priority, so this load-more request is dropped.
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
                return
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false //触发加载更多时禁用SwipeRefreshLayout，防止同时出发SwipeRefreshLayout的刷新
            // Example: with pageCount 3 and pageIndex 2, page 3 is requested. At pageIndex 3
            // nothing is requested, and swipe-refresh is enabled again here because no result will
            // arrive to do it.
            if (pageCount > pageIndex) {
                pageIndex++
                mViewModel.getClassRecordList(pageIndex)
            } else {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true //恢复SwipeRefreshLayout到可用状态
                classRecordAdapter.loadMoreModule.loadMoreEnd(false) //结束加载更多
            }
        }
    }

    override fun createObserver() {
        super.createObserver()

        // Any true value on this bus key reloads from page 1; false is ignored.
        LiveBus.get().subscribe("class_live_status_refer", Boolean::class.java).observe(this) {
            if (it == true) {
                reqClassRecordList()
            }
        }

        //获取课程列表数据的回调
        mViewModel.classRecordListData.observe(this) { state ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            // The spinner is stopped and swipe is re-enabled for every result, success or failure.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true //接口返回时恢复SwipeRefreshLayout到可用状态
            if (state?.isSuccess == true) {
                // The headers are only rebuilt for the first page, so later pages leave the live
                // card and the tip as they were.
                if (pageIndex == 1) {
                    handlerClassLiveInfo(state.data?.beginningClassRecord)
                    headerView2.findViewById<TextView>(R.id.tv_title_class_tips).text =
                        "${state.data?.revExpiredDate}天内的课堂视频支持回放"

                    // In debug builds with no live class, the first finished record is given a
                    // stream address and group id and shown as the live card. apply changes that
                    // same object, so the list row built from it carries those values too.
                    if (ENV.DEBUG) {
                        if (state.data?.beginningClassRecord == null) {
                            //没有正在直播的课时，取第一条课程记录模拟一个直播课
                            val data = state.data?.finishClassRecord?.data
                            if (!data.isNullOrEmpty()) {
                                val bean = state.data?.finishClassRecord!!.data[0].apply {
                                    this.rtmpAddress = "rtmp://live-test.example/live/2209091057184536"
                                    this.socketGroupId = "123"
                                }
                                handlerClassLiveInfo(bean)
                            }
                        }
                    }
                }
                // Runs for every successful page, including page 1 after the headers are updated.
                handlerFinishClassRecordList(state.data?.finishClassRecord)
                loadservice.showSuccess()
            } else if (pageIndex > 1) {
                //加载更多失败时保留已有列表，回退页码以便重试
                pageIndex--
                classRecordAdapter.loadMoreModule.loadMoreFail()
            } else {
                //显示错误界面并显示错误信息
                loadservice.showEmpty(state.errorMsg)
            }
        }
        //监听笔
        shareViewModel.penInfoLiveData.observe(viewLifecycleOwner) {
            // The safe calls skip the update when the view or the battery widget is absent.
            view?.findViewById<BatteryView>(R.id.batteryView)?.updatePenInfo(it)
        }
    }

    /**
     * 正在直播的课
     */
    private fun handlerClassLiveInfo(beginningClassRecord: ClassRecordBean?) {
        // Resets to the empty state first, so a null record hides any card left from an earlier
        // result.
        headerView.findViewById<View>(R.id.ll_class_open).visibility = View.GONE
        headerView.findViewById<View>(R.id.tv_class_empty).visibility = View.VISIBLE
        if (beginningClassRecord != null) {
            headerView.findViewById<View>(R.id.ll_class_open).visibility = View.VISIBLE
            headerView.findViewById<View>(R.id.tv_class_empty).visibility = View.GONE

            headerView.findViewById<TextView>(R.id.tv_name).text = beginningClassRecord.createDate
            headerView.findViewById<TextView>(R.id.tv_subject).text = beginningClassRecord.lessonName.toStringNotNull()
            headerView.findViewById<TextView>(R.id.tv_subject).isVisible = !TextUtils.isEmpty(beginningClassRecord.lessonName)
            try {
                // startTime is read as a millisecond string. An unparsable value falls back to 0
                // and is formatted as HH:mm. A thrown exception is printed and leaves the previous
                // date text.
                val startTime = TimeUtils.millis2String(beginningClassRecord.startTime.toLongOrNull()
                    ?: 0L, TimeUtils.getSafeDateFormat("HH:mm"))
                headerView.findViewById<TextView>(R.id.tv_date).text = "上课时间：${startTime}开始"
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The listener is replaced on each call, so it always opens the detail screen with the
            // latest live record.
            headerView.findViewById<View>(R.id.ll_class_open).setOnClickListenerNoRepeat {
                //跳转到直播详情界面
                val bundle = Bundle()
                bundle.putSerializable("classRecord", beginningClassRecord)
                navActivity(ClassLiveDetailActivity::class.java, bundle)
            }

        }
    }


    private fun handlerFinishClassRecordList(finishClassRecord: FinishClassRecord?) {
        // Missing or empty data replaces the whole list with one placeholder row and turns
        // load-more off. This happens on any page, so rows already shown are dropped.
        if (finishClassRecord == null || finishClassRecord.data.isNullOrEmpty()) {
            classRecordList.clear()
            classRecordList.add(ClassRecordBean(classId = "-1000"))
            classRecordAdapter.loadMoreModule.isEnableLoadMore = false
            classRecordAdapter.notifyDataSetChanged()
            return
        }
        // Page 1 replaces the rows; later pages append to them.
        if (pageIndex == 1) {
            classRecordList.clear()
        }
        classRecordList.addAll(finishClassRecord.data)
        classRecordAdapter.notifyDataSetChanged()

        // Paging state comes from the response, not from the requested value. Example: pageIndex 2
        // of pageCount 5 keeps load-more open and enabled, while 5 of 5 ends it.
        pageIndex = finishClassRecord.pageIndex
        pageCount = finishClassRecord.pageCount
        if (pageIndex < pageCount) {
            classRecordAdapter.loadMoreModule.loadMoreComplete()
            classRecordAdapter.loadMoreModule.isEnableLoadMore = true //恢复上拉加载
        } else {
            classRecordAdapter.loadMoreModule.loadMoreEnd(false) //结束加载更多
        }
    }

    /**
     * Binds each record to the item layout and gets load-more support from LoadMoreModule.
     */
    class ClassRecordAdapter(data: MutableList<ClassRecordBean>) :
        BaseQuickAdapter<ClassRecordBean, BaseViewHolder>(R.layout.fragment_class_record_list_item, data),
        LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: ClassRecordBean) {
            // The finish tip is only visible on the placeholder row. The placeholder's other
            // fields are bound like any other row.
            holder.setVisible(R.id.tv_finish_class, "-1000" == item.classId)
            holder.setText(R.id.tv_name, item.createDate)
            holder.setText(R.id.tv_subject, item.lessonName.toStringNotNull())
            holder.setVisible(R.id.tv_subject, !TextUtils.isEmpty(item.lessonName))
            try {
                // Start and end are shown as HH:mm. A missing or unparsable time formats as 0 ms,
                // and an exception leaves the date text unchanged on this recycled holder.
                val startTime = TimeUtils.millis2String(item.startTime.toLongOrNull()
                    ?: 0L, TimeUtils.getSafeDateFormat("HH:mm"))
                val endTime = TimeUtils.millis2String(item.endTime.toLongOrNull()
                    ?: 0L, TimeUtils.getSafeDateFormat("HH:mm"))
                holder.setText(R.id.tv_date, "上课时间：${startTime}-$endTime")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
