/*
 * Shows the list of classes for the cached user's start year and refreshes it on a pull gesture.
 * initView wires the back button and the refresh listener, issues the first request through
 * onRefresh, then binds the adapter and the LoadSir state layer to the RecyclerView. Results
 * arrive through classInfoData in createObserver. A non-empty result replaces the rows behind a
 * header item, an empty one shows the empty state, and a failure shows a toast. One ArrayList
 * instance is shared with the adapter, so the fragment changes it in place and then notifies the
 * adapter.
 */
package cn.com.dratavo.b_module_mine.ui

import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.reInitLoadsir
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.network.stateCallback.ListDataUiState
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import cn.com.dratavo.a_common.data.model.bean.ClassInfo
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.adapter.ClassInfoAdapter
import cn.com.dratavo.b_module_mine.viewmodel.VMClassManagement
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.fragment_class_management.view.*
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * 指定年级在读班级列表
 */
class ClassManagementFragment : BaseFragment<VMClassManagement>(), SwipeRefreshLayout.OnRefreshListener {
    private lateinit var classInfoAdapter: ClassInfoAdapter
    var classId: String = ""
    var status: String = ""
    /**
     * This is the adapter's backing list, so it is cleared and refilled rather than reassigned,
     * keeping the adapter on the same instance.
     */
    private var classInfoList = arrayListOf<ClassInfo>()
    override fun layoutId() = R.layout.fragment_class_management

    override fun initView(savedInstanceState: Bundle?) {

        setOnclickNoRepeat(
            view!!.app_common_back,
            view!!.tv_class_name,
        ) {
            // Only the back view has an action; a click on tv_class_name lands in the empty else
            // branch.
            when (it) {
                view!!.app_common_back -> {
                    navUp()
                }

                else -> {

                }
            }
        }

        view!!.swrf.setOnRefreshListener(this)
        // The first load goes through the same path a pull gesture uses.
        onRefresh()
        initAdapter()
        initLoadSir()
    }

    private fun initAdapter() {
        classInfoAdapter = ClassInfoAdapter(classInfoList)
        view!!.rv_student.apply {
            adapter = classInfoAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        classInfoAdapter.notifyDataSetChanged()
    }


    private fun updateListByClass() {
        // If there is no cached user or no beginYear, the request is still sent, with an empty
        // string.
        val beginYear = CacheUtil.getUser()?.beginYear ?: ""
        mViewModel.selectListByClass(beginYear)
    }

    override fun createObserver() {
        mViewModel.classInfoData.observe(viewLifecycleOwner) { state ->
            if (state.isSuccess) {
                handleSuccess(state)
            } else {
                showToast(state.errMessage)
            }
        }
    }

    private fun handleSuccess(state: ListDataUiState<ClassInfo>) {
        // A null result and an empty result both show the empty state, and the rows from a
        // previous load stay in the list.
        if (!state.result.isNullOrEmpty()) {
            loadservice.showSuccess()
            classInfoList.clear()
            // With three classes returned, the list holds four items: index 0 is a header
            // ClassInfo with isHeader = true, and indices 1 to 3 are the classes.
            classInfoList.add(ClassInfo(isHeader = true))
            classInfoList.addAll(state.result)
            classInfoAdapter.notifyDataSetChanged()
        } else {
            loadservice.showEmpty()
        }

    }

    /**
     * 注册界面状态管理并绑定根布局
     */
    private fun initLoadSir() {
        // The returned LoadService goes into the inherited loadservice field, which handleSuccess
        // uses to switch between content and empty views.
        loadservice = view!!.rv_student.reInitLoadsir(
            EmptyCallback(),
            LoadingCallback(),
            ErrorCallback()
        ) {
        }
    }


    override fun onRefresh() {
        // The spinner is cleared before the request is made, so the indicator does not wait for
        // the response.
        view!!.swrf.isRefreshing  = false
        view!!.swrf.isEnabled = true
        updateListByClass()
    }

}
