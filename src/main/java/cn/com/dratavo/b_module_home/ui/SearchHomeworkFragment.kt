/*
 * Runs a homework search with pull-to-refresh and paged load-more. Pressing the keyboard's search
 * action stores the query in tvSearchName and calls onRefresh. onRefresh resets to page 1, clears
 * the list and asks the view model for results. The observer in createObserver appends each
 * returned page and sets the footer state. onLoadMore then requests the next page while pageCount
 * is above pageIndex. pageIndex, pageCount and homeWorkListBean are shared by these three paths,
 * and the adapter shows homeWorkListBean directly. Tapping the clear icon on the right of the
 * field empties both the text and the list.
 */
package cn.com.dratavo.b_module_home.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.util.ToastUtil
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.recyclerview.CustomLoadMoreViewSmall
import cn.com.dratavo.a_common.data.model.bean.HomeWorkListBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.PreOrNextHomework
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.b_module_home.adapter.HomeworkListAdapter
import cn.com.dratavo.b_module_home.ui.detail.HomeworkDetailActivity
import cn.com.dratavo.b_module_home.viewmodel.WmHomeworkSearch
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.kingja.loadsir.callback.SuccessCallback
import kotlinx.android.synthetic.main.fragment_search_homework.*
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat
import me.hgj.jetpackmvvm.network.NetworkUtil

class SearchHomeworkFragment : BaseFragment<WmHomeworkSearch>(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private var homeworkListAdapter: HomeworkListAdapter? = null
    private var pageIndex = 1
    private var pageSize = 20
    /**
     * Stays -1 until a page arrives, so onLoadMore's check `pageCount > pageIndex` fails and the
     * footer ends.
     */
    private var pageCount = -1
    /**
     * The adapter holds this same list, so every change is made in place and followed by a notify
     * call.
     */
    private val homeWorkListBean = ArrayList<HomeWorkListBean>()
    private var lessonId = ""
    private var noteId = ""

    /**
     * The query saved when search is pressed. Refresh and load-more send it, even if the field has
     * been edited since.
     */
    private var tvSearchName = ""

    override fun layoutId() = R.layout.fragment_search_homework

    override fun initView(savedInstanceState: Bundle?) {
        initFakeStatusView(fake_status_bar)

        lessonId = arguments?.getString("lessonId", "") ?: ""
        noteId = arguments?.getString("noteId", "") ?: ""

        KeyboardUtils.showSoftInput(et_search)

        // setCompoundDrawables draws a drawable using its own bounds, so both icons get bounds
        // here before onTextChanged uses them.
        drawableRight = resources.getDrawable(R.mipmap.operation_delete_ic)
        drawableRight.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
        drawableLeft = resources.getDrawable(R.mipmap.operation_search_ic)
        drawableLeft.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)

        swipeRefresh.setOnRefreshListener(this)
        //创建并设置Adapter
        homeworkListAdapter =
            HomeworkListAdapter(homeWorkListBean).apply {
                loadMoreModule.setOnLoadMoreListener(this@SearchHomeworkFragment)
            }

        rv_homework.adapter = homeworkListAdapter

        homeworkListAdapter?.loadMoreModule?.apply {
            this.loadMoreView = CustomLoadMoreViewSmall()
        }
        initLoadSir(rv_homework)

        onClick()
    }

    override fun createObserver() {
        mViewModel.homeWorkListData.observe(viewLifecycleOwner) { resultState ->
            swipeRefresh.isRefreshing = false
            swipeRefresh.isEnabled = true
            val page = resultState.result
            if (!resultState.isSuccess) {
                ToastUtil.showShort(resultState.errMessage)
                // A failed later page keeps the rows shown and steps the page back, so the footer's
                // retry asks for the same page again.
                if (pageIndex > 1) {
                    pageIndex--
                    homeworkListAdapter?.loadMoreModule?.loadMoreFail()
                } else {
                    loadservice.showCallback(EmptyCallback::class.java)
                }
            } else if (page.recordCount == 0) {
                loadservice.showCallback(EmptyCallback::class.java)
            } else {
                loadservice.showCallback(SuccessCallback::class.java)
                // The page number is taken from the reply, and later load-more requests count on
                // from it.
                pageIndex = page.pageIndex
                pageCount = page.pageCount
                // Appending is enough because onRefresh clears the list before page 1 is
                // requested.
                homeWorkListBean.addAll(page.data)
                homeworkListAdapter?.setSearchText(tvSearchName)
                homeworkListAdapter?.notifyDataSetChanged()

                homeworkListAdapter?.loadMoreModule?.isEnableLoadMore = true
                // Page 1 only turns load-more on. The footer decides the end when it triggers
                // onLoadMore. With pageCount 3, page 2 marks the load complete and page 3 marks
                // the end.
                if (pageIndex != 1) {
                    if (pageIndex < page.pageCount) {
                        homeworkListAdapter?.loadMoreModule?.loadMoreComplete()
                    } else {
                        swipeRefresh.isEnabled = true
                        homeworkListAdapter?.loadMoreModule?.loadMoreEnd()
                    }
                }
            }
        }
    }

    /**
     * Set in initView before onClick registers the watcher that reads them.
     */
    private lateinit var drawableLeft:Drawable
    private lateinit var drawableRight:Drawable

    private fun onClick() {
        setOnclickNoRepeat(tv_cancel) {
            navUp()
        }

        et_search.addTextChangedListener(object:android.text.TextWatcher{
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                if (p0.isNotEmpty()) {
                    et_search.setCompoundDrawables(drawableLeft,null , drawableRight, null)
                }else{
                    et_search.setCompoundDrawables(drawableLeft,null , null, null)
                }
            }

            override fun afterTextChanged(p0: android.text.Editable) {
            }

        })

        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = v.text
                if (!TextUtils.isEmpty(text.trim().toString())) {
                    swipeRefresh.isRefreshing = true
                    tvSearchName = v.text.toString()
                    onRefresh()
                }
                // The keyboard closes on any search action, even an empty one. Returning true
                // consumes the action.
                KeyboardUtils.hideSoftInput(mActivity as Activity)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        et_search.setOnTouchListener { v, event ->
            var isSuccess = false
            // Index 2 is the right-hand drawable. The text watcher sets it only while the field
            // has text.
            val drawable = et_search.compoundDrawables[2]
            //如果右边没有图片，不再处理
            if (drawable == null) {
                return@setOnTouchListener false
            }
            //如果不是抬起事件，不再处理
            if (event.action != MotionEvent.ACTION_UP) {
                return@setOnTouchListener false
            }
            // The hit area is the icon's width inside the right padding. Width 600, paddingRight
            // 20 and icon 40 give a tap with x > 540.
            if (event.x > et_search.width - et_search.paddingRight - drawable.intrinsicWidth) {
                et_search.setText("")
                tvSearchName = ""
                homeWorkListBean.clear()
                homeworkListAdapter?.notifyDataSetChanged()
            }
            // Returns false, so the EditText still handles the touch itself.
            isSuccess
        }

        homeworkListAdapter?.setOnItemClickListener { adapter, view, position ->
            val data = homeWorkListBean[position]

            HomeworkDetailActivity.launch(mActivity,PreOrNextHomework(
                data.name ?: "",
                data.classId ?: "",
                data.testId ?: "",
                data.courseId ?: "",
                lessonId = lessonId,

            ))
        }
    }

    override fun onRefresh() {
        // With no network, the spinner stops and no request is made.
        val networkAvailable = NetworkUtil.isNetworkAvailable(activity)
        if (!networkAvailable) {
            ToastUtil.showShort(getString(R.string.network_error))
            swipeRefresh.isRefreshing = false
            return
        }

        // This checks the live field text, not tvSearchName, so an empty field sends no request.
        if(TextUtils.isEmpty(et_search.text.toString().trim())){
            swipeRefresh.isRefreshing = false
            return
        }

        pageIndex = 1
        homeWorkListBean.clear()
        homeworkListAdapter?.loadMoreModule?.isEnableLoadMore = false
        // A request is sent only when a user is cached, and that user's beginYearNotNull goes with
        // it.
        CacheUtil.getUser()?.let {
            mViewModel.homeworkList(tvSearchName, lessonId, noteId, it.beginYearNotNull, pageSize, pageIndex)
        }
    }

    override fun onLoadMore() {
        // Skips load-more during a refresh, so pages from the old and new requests don't mix.
        if (swipeRefresh.isRefreshing){
            return
        }

        homeworkListAdapter?.notifyDataSetChanged()
        swipeRefresh.isEnabled = false
        // Example: pageCount 3 and pageIndex 2 request page 3. At pageIndex 3 the footer ends and
        // swipe is turned back on.
        if (pageCount > pageIndex) {
            pageIndex++
            CacheUtil.getUser()?.let {
                mViewModel.homeworkList(tvSearchName, lessonId, noteId, it.beginYearNotNull, pageSize, pageIndex)
            }
        } else {
            swipeRefresh.isEnabled = true
            homeworkListAdapter?.loadMoreModule?.loadMoreEnd()
        }
    }
}
