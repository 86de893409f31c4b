/*
 * Shows a pull-to-refresh list of class records requested for the begin year of the cached user.
 * onRefresh asks the view model, the observer receives the result, and handleSuccess clears and
 * refills the classInfoList instance that the adapter holds, putting a header row first. The
 * request is started in initView before the adapter and load service are set up, and handleSuccess
 * uses both.
 */
package cn.com.dratavo.b_module_mine.ui

import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.ClassInfo
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.adapter.ClassInfoAdapter
import cn.com.dratavo.b_module_mine.viewmodel.VMClassManagement

/*班级作业记录管理*/
class HomeworkManagementActivity : BaseActivity<VMClassManagement>(),
    SwipeRefreshLayout.OnRefreshListener {

    private lateinit var classInfoAdapter: ClassInfoAdapter
    private var classInfoList: ArrayList<ClassInfo> = arrayListOf()

    var classId: String = ""
    var status: String = ""

    override fun layoutId() = R.layout.fragment_class_management

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(getString(R.string.mine_homework_record))

        findViewById<SwipeRefreshLayout>(R.id.swrf).setOnRefreshListener(this)

        onRefresh()
        initAdapter()
        initLoadSir(findViewById<RecyclerView>(R.id.rv_student))
    }

    private fun initAdapter() {

        // The adapter gets the same list instance that handleSuccess refills, so calling
        // notifyDataSetChanged is enough to update the view.
        classInfoAdapter = ClassInfoAdapter(classInfoList)

        findViewById<RecyclerView>(R.id.rv_student).apply {
            adapter = classInfoAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }.adapter?.notifyDataSetChanged()
    }

    private fun updateListByClass() {
        // An empty string is sent when no user is cached.
        mViewModel.selectListByClass(CacheUtil.getUser()?.beginYearNotNull ?: "")
    }

    override fun createObserver() {
        mViewModel.classInfoData.observe(mActivity) {
            // On error only a toast is shown; the current items and load state stay as they were.
            if (it.isSuccess) handleSuccess(it)
            else showToast(it.errMessage)
        }
    }

    private fun handleSuccess(it: ListDataUiState<ClassInfo>) {
        // For example, a result of three classes becomes four items with the header at index 0; a
        // null or empty result shows the empty view and leaves the old items in place.
        if (!it.result.isNullOrEmpty()) {
            loadservice.showSuccess()
            classInfoList.clear()
            classInfoList.add(
                ClassInfo(
                    isHeader = true
                )
            )
            classInfoList.addAll(it.result)
            classInfoAdapter.notifyDataSetChanged()
        } else {
            loadservice.showEmpty()
        }
    }


    override fun onRefresh() {
        // The spinner is stopped right away rather than when the data arrives, and pull-to-refresh
        // stays enabled.
        findViewById<SwipeRefreshLayout>(R.id.swrf).isRefreshing = false
        findViewById<SwipeRefreshLayout>(R.id.swrf).isEnabled = true

        updateListByClass()
    }
}
