/*
 * Lets the user pick a study year from a single-choice list and saves that choice. initView builds
 * the adapter over studyYearList and asks the view model for the years. The yearListData observer
 * fills the list and pre-checks the year stored on the cached user. Tapping an item checks it and,
 * if it is then selected, sends beginYearSave. The saveYearData observer copies the chosen year
 * into the cached user, posts two refresh events and leaves the screen, with studyYearBean
 * carrying the tapped item from the click to saveSuccess.
 */
package cn.com.dratavo.b_module_mine.ui

import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.widget.adapter.SingleCheckAdapter
import cn.com.dratavo.a_common.data.model.bean.SingleCheckBean
import cn.com.dratavo.a_common.data.model.bean.StudyYearBean
import cn.com.dratavo.a_common.ui.base.BaseActivity
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMBeginYear

//切换学年
class ChangeYearActivity : BaseActivity<VMBeginYear>() {
    private lateinit var yearListAdapter: SingleCheckAdapter
    /**
     * Shared backing list: the adapter holds this same list, so handleSuccess refills it in place
     * rather than replacing it.
     */
    private val studyYearList: ArrayList<SingleCheckBean> = arrayListOf()
    private lateinit var studyYearBean: StudyYearBean

    override fun layoutId(): Int = R.layout.fragment_current_year

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar(getString(R.string.title_select_year), false)
        initAdapter()
        initLoadSir(findViewById(R.id.rv_homework))

        mViewModel.beginYearList()
    }

    private fun initAdapter() {
        yearListAdapter = SingleCheckAdapter(studyYearList)
        findViewById<RecyclerView>(R.id.rv_homework).run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            yearListAdapter.setOnItemClickListener { adapter, view, position ->
                yearListAdapter.resetCheckList(position)
                // The cast needs every entry to be a StudyYearBean, which holds because
                // handleSuccess only adds StudyYearBean items. The save is sent only when the
                // tapped row is selected after resetCheckList.
                studyYearBean = studyYearList[position] as StudyYearBean
                if (studyYearBean.isSelected) {
                    mViewModel.beginYearSave(studyYearBean.beginYear)
                }
            }
            adapter = yearListAdapter
            adapter?.notifyDataSetChanged()
        }
    }

    override fun createObserver() {
        mViewModel.yearListData.observe(mActivity) { state ->
            if (state.isSuccess) {
                state.result?.run {
                    if (this.isNotEmpty()) {
                        handleSuccess(this)
                    } else {
                        loadservice.showEmpty()
                    }
                } ?: kotlin.run {//如果没有解析到内容，那么也显示为空
                    loadservice.showEmpty()
                }
            } else {
                showToast(state.errMessage)
            }
        }

        mViewModel.saveYearData.observe(mActivity) {
            if (it.isSuccess) {
                it.data?.run {
                    //更新全局缓存数据
                    saveSuccess()
                }
            } else {
                showToast(it.errorMsg)
            }
        }
    }

    //保存成功，修改
    private fun saveSuccess() {
        CacheUtil.getUser()?.run {
            // studyYearBean must already hold the tapped year; the click listener sets it before
            // beginYearSave is called.
            beginYear = studyYearBean.beginYear
            beginYearDisplay = studyYearBean.beginYearDisplay
            CacheUtil.setUser(this)
            //刷新首页班级
            LiveBus.get().postEvent("homework_top_class_refresh", true)
            //刷新用户信息
            LiveBus.get().postEvent("mine_refer_user_info", true)
        }
        // Leaves the screen even when there is no cached user, in which case nothing is updated or
        // posted.
        navUp()
    }


    private fun handleSuccess(it: ArrayList<StudyYearBean>) {
        loadservice.showSuccess()
        studyYearList.clear()
        studyYearList.addAll(it)
        yearListAdapter.notifyDataSetChanged()
        //筛选出已选的ID，调整到已选的位置
        val currentId = CacheUtil.getUser()?.beginYearNotNull ?: ""
        // resetCheckListById returns -1 when no row matches currentId, and then no scroll is made.
        val currentIdPosition = yearListAdapter.resetCheckListById(currentId)
        if (currentIdPosition != -1) {
            findViewById<RecyclerView>(R.id.rv_homework).scrollToPosition(currentIdPosition)
        }

    }
}
