/*
 * Shows a paged list of shared micro-lecture items. The list is reloaded by swipe-to-refresh and
 * extended by load-more. It loads at once, or, when a subclass turns on search mode, it follows a
 * search box. onRefresh and onLoadMore send requests to the view model, and createObserver handles
 * its list LiveData; pageIndex, pageCount, searchKey and requestedKey are the state they share.
 * Tapping an item marks it read and plays its video, and an item's check button opens its first
 * attached question.
 */
package cn.com.dratavo.b_module_mine.ui.wei

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.network.stateCallback.PageListData
import cn.com.dratavo.a_common.app.util.GsonUtils
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import cn.com.dratavo.a_common.app.widget.recyclerview.CustomLoadMoreViewSmall
import cn.com.dratavo.a_common.data.model.bean.H5ItemBean
import cn.com.dratavo.a_common.data.model.bean.WeiKeInfo
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMWeiKeShare

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kingja.loadsir.callback.SuccessCallback

import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

/**
 * Subclasses choose search mode by overriding searchModel().
 */
open class WeiKeShareActivity<T> : BaseActivity<VMWeiKeShare>() {

    override fun layoutId(): Int = R.layout.fragment_weike_share

    private lateinit var weiKeAdapter: WeiKeAdapter
    private val weiKeList = arrayListOf<WeiKeInfo>()
    /**
     * Page last requested or received; load-more raises it before its request and the observer
     * lowers it again if that request fails.
     */
    var pageIndex: Int = 1
    /**
     * Total pages from the last response; zero until a first page arrives.
     */
    var pageCount: Int = 0
    var searchKey: String = ""
    var isSearchMode = false
    /**
     * Key sent with the last refresh, compared with searchKey when the response returns to spot a
     * stale search.
     */
    private var requestedKey = ""

    override fun initView(savedInstanceState: Bundle?) {

        // Set before the views below, since it decides whether the search bar is shown and whether
        // a first load starts.
        isSearchMode = searchModel()

        initTitleBar(getString(R.string.mine_weike_share))
        findViewById<ImageView>(R.id.iv_search).setOnClickListenerNoRepeat {
            navActivity(WeiKeShareSearchActivity::class.java)
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListenerNoRepeat {
            navUp()
        }
        if (isSearchMode) {
            findViewById<LinearLayout>(R.id.ll_search).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {

                }

                // Every edit triggers a refresh, and an empty key clears the list instead of
                // requesting.
                override fun afterTextChanged(s: Editable?) {
                    searchKey = s.toString().trim()
                    onRefresh()
                }

            })
        }
        initAdapter()
        initLoadSir(findViewById(R.id.rv_student))
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            onRefresh()
        }
        weiKeAdapter.loadMoreModule.setOnLoadMoreListener {
            onLoadMore()
        }
        weiKeAdapter.loadMoreModule.loadMoreView = CustomLoadMoreViewSmall()
        // In search mode nothing loads until a key is typed.
        if (!isSearchMode) {
            onRefresh()
            loadservice.showCallback(LoadingCallback::class.java)
        }
    }

    open fun searchModel(): Boolean {
        return false;
    }

    private fun changeSearchModel(isSearch: Boolean) {
        this.isSearchMode = isSearch
        this.searchKey = ""
    }

    private fun initAdapter() {
        weiKeAdapter = WeiKeAdapter(weiKeList);
        findViewById<RecyclerView>(R.id.rv_student).apply {
            adapter = weiKeAdapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                DividerItemDecoration(
                    /* context = */ context,
                    /* orientation = */ DividerItemDecoration.VERTICAL
                )
            )
        }
        weiKeAdapter.notifyDataSetChanged()
        weiKeAdapter.setOnItemClickListener { adapter, view, position ->
            val benchmark = weiKeList[position]
            // Only the first open of an unread item updates its row, reports the read to the view
            // model and posts the mine_refer_user_info event; later taps only play the video.
            if (benchmark.unread) {
                benchmark.unread = false
                weiKeAdapter.notifyItemChanged(position)
                mViewModel.readWeiKe(benchmark.microlectureId)
                LiveBus.get().postEvent("mine_refer_user_info", true)
            }
            VideoPlayActivity.launch(
                mActivity,
                benchmark.fileName,
                benchmark.fileUrl
            )
        }
    }

    private fun onRefresh() {
        // Without a network only the spinner is stopped, and the list and page numbers stay as
        // they are.
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            ToastUtil.showShort(getString(R.string.network_error))
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        } else {
            // While a search request is in flight the latest key is requested once it returns.
            if (isSearchMode && findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
                return
            // An empty key in search mode clears the results locally without any request.
            if (isSearchMode && TextUtils.isEmpty(searchKey)) {
                weiKeList.clear()
                weiKeAdapter.notifyDataSetChanged()
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true
            } else {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                // Swipe stays disabled until the observer re-enables it, so another pull can't
                // overlap this request.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false
                pageIndex = 1
                // Recorded so the observer can tell whether the answer still matches the search
                // box.
                requestedKey = searchKey
                mViewModel.reqWeiKeList(searchKey, pageIndex)
            }
        }
    }

    private fun onLoadMore() {
        // No load-more while a refresh runs, so page 1 and later pages don't interleave.
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
            return
        // Once the last known page is shown, the footer switches to its end state instead of
        // requesting past pageCount.
        if (pageCount == pageIndex) {
            weiKeAdapter.loadMoreModule.loadMoreEnd()
            return
        }
        // Advanced before the request, and the observer undoes it on failure: a failed page 3
        // leaves pageIndex at 2, so the next load-more asks for page 3 again.
        pageIndex++
        mViewModel.reqWeiKeList(searchKey, pageIndex)
    }

    /**
     * A null first page shows the error page and an empty result the empty page; both return before
     * the swipe state is reset.
     */
    override fun createObserver() {
        // Swipe state is reset first for every response, including ones dropped below.
        mViewModel.weiKeListLiveData.observe(mActivity) { data: PageListData<WeiKeInfo>? ->
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true
            // Example: the user types a, then ab while the request for a runs, so the second
            // refresh returns early. When a's result arrives, requestedKey a differs from
            // searchKey ab, so that result is dropped and ab is requested.
            if (isSearchMode && requestedKey != searchKey) {
                onRefresh()
                return@observe
            }
            data ?: kotlin.run {
                if (pageIndex > 1) {
                    pageIndex--
                    weiKeAdapter.loadMoreModule.loadMoreFail()
                } else {
                    loadservice.showCallback(ErrorCallback::class.java)
                }
                return@observe
            }
            // A zero recordCount shows the empty page without touching the list.
            if (data.recordCount == 0) {
                loadservice.showCallback(EmptyCallback::class.java)
                return@observe
            }
            loadservice.showCallback(SuccessCallback::class.java)
            // Page number and count come from the response, not from the request.
            pageIndex = data.pageIndex
            pageCount = data.pageCount
            // Only page 1 replaces the list; later pages are appended.
            if (pageIndex == 1) {
                weiKeList.clear()
            }
            weiKeList.addAll(data.data as Collection<WeiKeInfo>)
            weiKeAdapter.notifyDataSetChanged()
            // Example: with pageCount 4, receiving page 4 ends load-more, while page 2 re-enables
            // it so page 3 can follow.
            if (pageIndex == data.pageCount) {
                weiKeAdapter.loadMoreModule.loadMoreEnd()
            } else {
                weiKeAdapter.loadMoreModule.isEnableLoadMore = true
                weiKeAdapter.loadMoreModule.loadMoreComplete()
            }
        }
    }


    /**
     * Binds each item to a row and adds the load-more footer through LoadMoreModule.
     */
    class WeiKeAdapter(data: MutableList<WeiKeInfo>) :
        BaseQuickAdapter<WeiKeInfo, BaseViewHolder>(
            R.layout.fragment_weike_share_item, data
        ), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: WeiKeInfo) {
            holder.setText(R.id.tv_title, item.fileName)
            holder.setText(R.id.tv_teacher_name, item.shareUserName)
            holder.setText(R.id.tv_time, item.shareTime)
            holder.setText(R.id.tv_size, item.displaySize)
            holder.setVisible(R.id.iv_unread, item.unread)
            // The bottom row with the check button shows only when the item has at least one
            // attached question.
            holder.setVisible(R.id.ll_bottom, item.microlectureQuestionVos.isNotEmpty())
            holder.getView<View>(R.id.tv_check).setOnClickListenerNoRepeat {
                try {
                    // Only the first question's questionParam JSON is parsed. Its test and
                    // question ids open the homework detail screen with a one-element question
                    // list and position -1.
                    val bean =
                        GsonUtils.jsonToBean(
                            item.microlectureQuestionVos[0].questionParam,
                            H5ItemBean::class.java
                        )
                    if (bean != null)
                        ARouter.getInstance()
                            .build("/homework/HomeworkSingleDetailActivity")
                            .withString("homeworkId", bean.testId)
                            .withStringArrayList("questionList", arrayListOf(bean.questionId))
                            .withInt("position", -1)
                            .navigation()
                } catch (e: Exception) {
                    // Parse or navigation errors are only logged, so the tap then has no effect.
                    e.printStackTrace()
                }
            }
        }

    }
}
