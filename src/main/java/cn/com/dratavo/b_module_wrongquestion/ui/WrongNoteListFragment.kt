/*
 * Shows a paged, pull-to-refresh list of wrong-question records filtered by selected topic ids and
 * a lesson id, and navigates to a topic picker or a record's detail screen. initView reads the
 * arguments, wires the adapter and calls onRefresh, which clears the list, resets pageIndex to 1
 * and asks the view model for page 1. The wrongNoteListData observer handles every response,
 * whether from a refresh or a load-more. It appends each page, adopts the server's pageIndex and
 * pageCount, and sets the load-more state. onLoadMore requests the next page, and a change in
 * topic selection from eventViewModel rebuilds mTopicsId and triggers a fresh refresh.
 */
package cn.com.dratavo.b_module_wrongquestion.ui

import android.os.Bundle
import android.view.LayoutInflater

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.dratavo.a_common.app.ext.nav
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.reInitLoadsir
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import cn.com.dratavo.a_common.app.widget.recyclerview.CustomLoadMoreViewSmall
import cn.com.dratavo.a_common.data.model.bean.WrongNoteListData
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_wrongquestion.R
import cn.com.dratavo.b_module_wrongquestion.adapter.WrongNoteListAdapter
import cn.com.dratavo.b_module_wrongquestion.viewmodel.VmWrongNoteList

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.kingja.loadsir.callback.SuccessCallback

import kotlinx.android.synthetic.main.fragment_wrong_note_list.*

import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

class WrongNoteListFragment : BaseFragment<VmWrongNoteList>(),OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener{
    /**
     * Total pages from the last response; it stays 0 until one arrives, so an early onLoadMore
     * ends loading instead of fetching.
     */
    var pageCount: Int = 0
    override fun layoutId() = R.layout.fragment_wrong_note_list
    var wrongNoteListAdapter: WrongNoteListAdapter? = null
    /**
     * Changed in place (cleared on refresh, appended per page), and each change is followed by
     * notifyDataSetChanged on the adapter built from it.
     */
    var dataList = arrayListOf<WrongNoteListData>()
    /**
     * Starts at 1, is reset to 1 by onRefresh, and is replaced by the pageIndex the server
     * reports.
     */
    var pageIndex = 1
    var pageSize = 20
    /**
     * Selected topic ids, sent with every request and forwarded to both navigation targets.
     */
    var mTopicsId = ArrayList<String>()
    var mLessonId = ""
    var mNoteId = ""
    var mBeginYear = ""


    override fun initView(savedInstanceState: Bundle?) {
        initLoadSir()
        // Without arguments the fields keep their empty defaults.
        arguments?.let {
            mBeginYear = it.getString("beginYear") ?: ""
            mLessonId = it.getString("lessonId") ?: ""
            mNoteId = it.getString("noteId") ?: ""
            mTopicsId = it.getStringArrayList("ids") as ArrayList<String>
        }
        // The button label carries the number of selected topics in parentheses only when there is
        // at least one.
        if (mTopicsId.size > 0) {
            tv_more.text = "选择知识点(${mTopicsId.size})"
        } else {
            tv_more.text = "选择知识点"
        }
        tv_title.text = "全部错题"
        swipeRefresh.setOnRefreshListener(this)
        wrongNoteListAdapter = WrongNoteListAdapter(dataList)
        rv_note.apply {
            adapter = wrongNoteListAdapter
            layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        }
        wrongNoteListAdapter?.setHeaderView(LayoutInflater.from(context).inflate(R.layout.item_wrong_list_head,null))
        // This fragment acts as the load-more listener, so scrolling to the end calls onLoadMore.
        wrongNoteListAdapter!!.loadMoreModule.setOnLoadMoreListener(this)
        wrongNoteListAdapter!!.loadMoreModule!!.loadMoreView = CustomLoadMoreViewSmall()
        // First load happens right after setup, using the ids read from the arguments.
        onRefresh()

        setOnclickNoRepeat(
            tv_more,
            app_common_back
        ) {
            // The picker receives the current ids and returns its selection through
            // eventViewModel.wrongNoteIds, observed in createObserver.
            when (it) {
                tv_more -> {
                    val bundle = Bundle()
                    bundle.putStringArrayList("ids", mTopicsId)
                    bundle.putString("noteId", mNoteId)
                    bundle.putString("lessonId", mLessonId)

                    nav(R.id.action_wrongNoteListFragment_to_knowledgePointsFragment, bundle)
                }
                app_common_back -> {
                    navUp()
                }
            }
        }

        // The record's ids are taken from dataList at the clicked position, together with the
        // current note and topic ids.
        wrongNoteListAdapter?.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            bundle.putString("homeworkId", dataList[position].homeworkId)
            bundle.putString("questionID", dataList[position].questionId)
            bundle.putString("noteId", mNoteId)
            bundle.putStringArrayList("topicsId", mTopicsId)

            nav(R.id.action_wrongNoteListFragment_to_wrongDetailFragment, bundle)
        }
    }

    override fun createObserver() {
        mViewModel.wrongNoteListData.observe(viewLifecycleOwner, Observer { state -> state.result.let {

            // Re-enabling swipe here undoes the disable done in onLoadMore once a page has
            // arrived.
            swipeRefresh.isRefreshing = false
            swipeRefresh.isEnabled = true

            // A response with no records switches the page to the empty view instead of appending.
            if (it.recordCount > 0) {
                loadservice.showCallback(SuccessCallback::class.java)

                pageIndex = it.pageIndex
                pageCount = it.pageCount
                tv_title.text = "共${it.allQuestionCount}道错题"
                dataList.addAll(it.data)
                wrongNoteListAdapter?.notifyDataSetChanged()
                wrongNoteListAdapter?.loadMoreModule?.isEnableLoadMore = true
                // With pageCount 3, pages 1 and 2 call loadMoreComplete so more can be requested,
                // and page 3 calls loadMoreEnd.
                if (pageIndex == 1) {
                    wrongNoteListAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    if (pageIndex < it.pageCount) {
                        wrongNoteListAdapter?.loadMoreModule?.loadMoreComplete()
                    } else {
                        swipeRefresh.isEnabled = true
                        wrongNoteListAdapter?.loadMoreModule?.loadMoreEnd()
                    }
                }
            } else {
                loadservice.showCallback(EmptyCallback::class.java)
                tv_title.text = "共0道错题"
            }
        }})

        // Clears and rebuilds mTopicsId from only the entries marked selected, then reloads from
        // page 1 with the new filter.
        eventViewModel.wrongNoteIds.observe(viewLifecycleOwner, Observer {
            mTopicsId.clear()
            if (it.size > 0) {
                tv_more.text = "选择知识点(${it.size})"
            } else {
                tv_more.text = "选择知识点"
            }
            for (i in 0 until it.size) {
                if (it[i].isSelected) {
                    mTopicsId.add(it[i].id)
                }
            }
            onRefresh()
        })
    }

    /**
     * Requests the page at the current pageIndex; the response comes back through the
     * wrongNoteListData observer.
     */
    private fun getData() {
        if (mLessonId == null) {
            mLessonId = ""
        }
        if (mNoteId == null) {
            mNoteId = ""
        }
        mViewModel.getWrongNoteList(
            mTopicsId,
            mLessonId,
            pageIndex,
            0
        )
    }

    /**
     * Returns early when offline, leaving the existing rows and pageIndex unchanged.
     */
    override fun onRefresh() {

        // Without a network, show a toast and stop refreshing
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.showShort(getString(R.string.network_error))
            swipeRefresh.isRefreshing = false
            return
        }
        swipeRefresh.isRefreshing = true
        // The list is cleared before the fetch so the observer's addAll starts from an empty list
        // for page 1.
        dataList.clear()
        wrongNoteListAdapter?.notifyDataSetChanged()
        pageIndex = 1
        getData()
    }

    override fun onLoadMore() {
        // Load-more is ignored during a refresh so no page is appended to a list that is being
        // reset.
        if (swipeRefresh.isRefreshing) return

        wrongNoteListAdapter?.notifyDataSetChanged()
        // Swipe-to-refresh stays off until the next page's response re-enables it in the observer.
        swipeRefresh.isEnabled = false
        // For example, with pageIndex 2 and pageCount 3, page 3 is requested; with pageIndex 3
        // loading ends.
        if (pageCount > pageIndex) {
            pageIndex += 1
            mViewModel.getWrongNoteList(
                mTopicsId,
                mLessonId,
                pageIndex,
                0
            )
        } else {
            swipeRefresh.isEnabled = true
            wrongNoteListAdapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    /**
     * loadservice wraps rv_note and is used by the observer to switch between the success and
     * empty views.
     */
    private fun initLoadSir() {
        loadservice = rv_note.reInitLoadsir(EmptyCallback(), LoadingCallback(), ErrorCallback()) {

        }
    }

}
