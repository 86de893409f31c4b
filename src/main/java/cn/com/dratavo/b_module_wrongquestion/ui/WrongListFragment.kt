/*
 * Shows a paged list of wrong-answer notes, filtered by topic ids, a lesson id and a master status
 * read from the fragment arguments, and opens a detail screen for a tapped item. getData either
 * restarts at page 1 or asks the view model for the next page, and the wrongNoteListData observer
 * appends the result and drives the load-more, empty and error views. pageIndex, pageCount and
 * mDataList are shared between these two paths. Toggling swipeRefresh.isEnabled keeps a
 * pull-to-refresh from starting while a next page is loading. LiveBus events publish this tab's
 * record count and trigger a reload when the topic selection changes or a refresh is requested.
 */
package cn.com.dratavo.b_module_wrongquestion.ui

import android.os.Bundle
import android.view.LayoutInflater

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.recyclerview.CustomLoadMoreViewSmall
import cn.com.dratavo.a_common.data.model.bean.TopicListData
import cn.com.dratavo.a_common.data.model.bean.WrongNoteListData
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_wrongquestion.R
import cn.com.dratavo.b_module_wrongquestion.adapter.WrongListAdapter
import cn.com.dratavo.b_module_wrongquestion.viewmodel.VmWrongNoteList

import com.kingja.loadsir.callback.SuccessCallback

import kotlinx.android.synthetic.main.fragment_wrong_note_list_mastered.*

import me.hgj.jetpackmvvm.network.NetworkUtil

class WrongListFragment : BaseFragment<VmWrongNoteList>(), SwipeRefreshLayout.OnRefreshListener {
    private lateinit var wrongNoteListAdapter: WrongListAdapter
    /**
     * This is the same list instance handed to the adapter, so every change here must be followed
     * by notifyDataSetChanged.
     */
    var mDataList = ArrayList<WrongNoteListData>()
    /**
     * One-based page last requested; replaced by the server's pageIndex on success and stepped
     * back when a later page fails.
     */
    var pageIndex = 1
    var pageCount = 0
    private var mTopicsId = ArrayList<String>()
    private var mLessonId = ""

    /**
     * Zero selects the "wrong_tab_unread_0" event key and any other value selects
     * "wrong_tab_unread_1".
     */
    private var mMasterStatus = 0

    override fun layoutId() = R.layout.fragment_wrong_note_list_mastered

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            // The `!!` throws if arguments are present but carry no "topicsId" list.
            mTopicsId = it.getStringArrayList("topicsId")!!
            mLessonId = it.getString("lessonId") ?: ""
            mMasterStatus = it.getInt("masterStatus")
        }
        wrongNoteListAdapter = WrongListAdapter(mDataList)
        wrongNoteListAdapter.loadMoreModule.loadMoreView = CustomLoadMoreViewSmall()
        wrongNoteListAdapter.loadMoreModule.setOnLoadMoreListener {
            getData(loadMore = true)
        }

        val headView = LayoutInflater.from(context).inflate(R.layout.item_wrong_list_head, null)
        wrongNoteListAdapter.setHeaderView(headView)
        // The click position indexes mDataList directly, and the same filter values are forwarded
        // so the detail screen can use them.
        wrongNoteListAdapter.setOnItemClickListener { _, _, position ->
            val bundle = Bundle()
            bundle.putString("homeworkId", mDataList[position].homeworkId)
            bundle.putString("questionID", mDataList[position].questionId)
            bundle.putString("lessonId", mLessonId)
            bundle.putStringArrayList("topicsId", mTopicsId)
            bundle.putInt("masterStatus", mMasterStatus)
            navActivity(WrongDetailActivity::class.java, bundle)
        }
        swipeRefresh.setOnRefreshListener(this)
        with(rv_note) {
            adapter = wrongNoteListAdapter
        }
        initLoadSir(rv_note)
        // Starts the first page-1 load as soon as the view is set up.
        onRefresh()
    }


    override fun createObserver() {
        mViewModel.wrongNoteListData.observe(viewLifecycleOwner) { resultState ->
            swipeRefresh.isRefreshing = false
            swipeRefresh.isEnabled = true
            // The count is published only for first-page results, so the tab shows the total from
            // the latest refresh.
            if (pageIndex == 1) {
                if (mMasterStatus == 0) {
                    LiveBus.get().postEvent("wrong_tab_unread_0", resultState.result.recordCount)
                } else {
                    LiveBus.get().postEvent("wrong_tab_unread_1", resultState.result.recordCount)
                }
            }

            if (resultState.isSuccess) {
                // A zero record count clears whatever is shown and switches to the empty state
                // instead of appending.
                if (resultState.result.recordCount == 0) {
                    mDataList.clear()
                    wrongNoteListAdapter.notifyDataSetChanged()
                    loadservice.showCallback(EmptyCallback::class.java)
                } else {
                    loadservice.showCallback(SuccessCallback::class.java)
                    pageIndex = resultState.result.pageIndex
                    pageCount = resultState.result.pageCount
                    mDataList.addAll(resultState.result.data)
                    wrongNoteListAdapter.notifyDataSetChanged()

                    wrongNoteListAdapter.loadMoreModule.isEnableLoadMore = true
                    // With pageCount 3, a page-2 result calls loadMoreComplete and a page-3 result
                    // calls loadMoreEnd; page 1 only enables load-more.
                    if (pageIndex != 1) {
                        swipeRefresh.isEnabled = true
                        if (pageIndex < resultState.result.pageCount) {
                            wrongNoteListAdapter.loadMoreModule.loadMoreComplete()
                        } else {
                            swipeRefresh.isEnabled = true
                            wrongNoteListAdapter.loadMoreModule.loadMoreEnd(false)
                        }
                    }
                }
            } else {
                // If page 3 fails, pageIndex drops back to 2, so the next scroll asks for page 3
                // again.
                if (pageIndex != 1) {
                    pageIndex -= 1
                    wrongNoteListAdapter.loadMoreModule.loadMoreFail()
                } else {
                    loadservice.showEmpty(resultState.errMessage)
                }
            }
        }

        // Rebuilds the topic filter from the selected items of the posted list, then reloads from
        // page 1; a selected item with a null id throws.
        LiveBus.get().subscribe("wrong_note_id_list", ArrayList::class.java)
            .observe(this) {
            val list = it as ArrayList<TopicListData>
            mTopicsId.clear()
            for (i in list.indices) {
                if (list[i].isSelected) {
                    mTopicsId.add(list[i].id!!)
                }
            }
            onRefresh()
        }
        // Any posted value forces a reload from page 1.
        LiveBus.get().subscribe("wrong_tab_list_refer", Boolean::class.java).observe(this) {
            onRefresh()
        }
    }

    /**
     * Without a network, the refresh spinner is stopped and a pending load-more is marked failed,
     * and pageIndex and the list stay as they were.
     */
    private fun getData(loadMore: Boolean = false) {
        // Without a network, the refresh spinner is stopped and a pending load-more is marked
        // failed, and pageIndex and the list stay as they were.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showShort(getString(R.string.network_error))
            swipeRefresh.isRefreshing = false
            if (loadMore) {
                wrongNoteListAdapter.loadMoreModule.loadMoreFail()
            }
            return
        }
        // A refresh empties the list and disables load-more before asking for page 1, so a stale
        // scroll cannot request page 2.
        if (!loadMore) {
            swipeRefresh.isRefreshing = true
            pageIndex = 1
            mDataList.clear()
            wrongNoteListAdapter.loadMoreModule.isEnableLoadMore = false
            wrongNoteListAdapter.notifyDataSetChanged()
            mViewModel.getWrongNoteList(mTopicsId, mLessonId, pageIndex, mMasterStatus)
        } else {
            // A next page is not requested while a refresh is still running.
            if (swipeRefresh.isRefreshing) {
                return
            }
            swipeRefresh.isEnabled = false
            wrongNoteListAdapter.notifyDataSetChanged()
            // With pageCount 3 and pageIndex 3, no request is sent and load-more is ended
            // immediately.
            if (pageCount > pageIndex) {
                pageIndex += 1
                mViewModel.getWrongNoteList(mTopicsId, mLessonId, pageIndex, mMasterStatus)
            } else  {
                swipeRefresh.isEnabled = true
                wrongNoteListAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }
    }

    /**
     * Resets this tab's published count to 0 until the page-1 result posts the real total.
     */
    override fun onRefresh() {
        if (mMasterStatus == 0) {
            LiveBus.get().postEvent("wrong_tab_unread_0",0)
        }else {
            LiveBus.get().postEvent("wrong_tab_unread_1",0)
        }
        getData()
    }

}
