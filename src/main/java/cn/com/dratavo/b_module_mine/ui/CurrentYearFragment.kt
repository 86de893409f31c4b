/*
 * Lets the user pick a start year from a single-choice list and saves the choice. initData asks
 * VMBeginYear for the years, and the yearListData observer fills the shared list. It then checks
 * the row that matches the cached user's beginYear and scrolls to it. Tapping a row moves the
 * check to that row and, if the row is selected, sends beginYearSave. When saveYearData reports
 * success with data, the cached user gets the new year, the chosen StudyYearBean is posted on
 * eventViewModel.refreshBeginYear, and the screen navigates up.
 */
package cn.com.dratavo.b_module_mine.ui

import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.ext.reInitLoadsir
import cn.com.dratavo.a_common.app.ext.showEmpty
import cn.com.dratavo.a_common.app.ext.showToast
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.widget.adapter.SingleCheckAdapter
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.EmptyCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.ErrorCallback
import cn.com.dratavo.a_common.app.widget.page.loadCallBack.LoadingCallback
import cn.com.dratavo.a_common.data.model.bean.SingleCheckBean
import cn.com.dratavo.a_common.data.model.bean.StudyYearBean
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.viewmodel.VMBeginYear
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.fragment_current_year.view.*
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

/**
 * 学年选择Fragment
 */
class CurrentYearFragment : BaseFragment<VMBeginYear>() {

    /**
     * Holds the last tapped year. It is set in the item click listener and read by saveSuccess, so
     * saveSuccess relies on a tap having happened first.
     */
    private lateinit var studyYearBean: StudyYearBean
    private lateinit var yearListAdapter: SingleCheckAdapter
    /**
     * The list is typed for the adapter as SingleCheckBean, but handleSuccess fills it only with
     * StudyYearBean items.
     */
    private var studyYearList = arrayListOf<SingleCheckBean>()
    override fun layoutId() = R.layout.fragment_current_year

    override fun initView(savedInstanceState: Bundle?) {
        view!!.tv_title.text = getString(R.string.title_select_year)

        setOnclickNoRepeat(
            view!!.app_common_back
        ) {
            when (it) {
                view!!.app_common_back -> {
                    navUp()
                }

                else -> {

                }
            }
        }

        initAdapter()
        initLoadSir()
    }

    private fun initAdapter() {
        yearListAdapter = SingleCheckAdapter(studyYearList)
        view!!.rv_homework.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        yearListAdapter.setOnItemClickListener { adapter, view, position ->
            yearListAdapter.resetCheckList(position)
            // The cast holds because handleSuccess adds only StudyYearBean items to this list.
            studyYearBean = studyYearList[position] as StudyYearBean
            // The selection is read after resetCheckList runs, so a tap that leaves the row
            // unselected sends no save request.
            if (studyYearBean.isSelected) {
                mViewModel.beginYearSave(studyYearBean.beginYear)
            }
        }
        view!!.rv_homework.adapter = yearListAdapter
        view!!.rv_homework.adapter?.notifyDataSetChanged()
    }


    /**
     * 注册界面状态管理并绑定根布局
     */
    private fun initLoadSir() {
        loadservice = view!!.rv_homework.reInitLoadsir(
            EmptyCallback(),
            LoadingCallback(),
            ErrorCallback()
        ) {

        }
    }

    override fun initData() {
        mViewModel.beginYearList()
    }

    override fun createObserver() {
        mViewModel.yearListData.observe(viewLifecycleOwner) { state ->
            if (state.isSuccess) {
                val result = state.result
                if (!result.isNullOrEmpty()) {
                    handleSuccess(result)
                } else {
                    loadservice.showEmpty()
                }
            } else {
                showToast(state.errMessage)
            }
        }

        mViewModel.saveYearData.observe(viewLifecycleOwner) { state ->
            if (state.isSuccess) {
                // A success that carries null data does nothing, and the screen stays open.
                state.data?.let {
                    saveSuccess()
                }
            } else {
                showToast(state.errorMsg)
            }
        }
    }

    private fun saveSuccess() {
        val user = CacheUtil.getUser()
        // With no cached user, nothing is stored or posted, but navUp still runs below.
        user?.let {
            user.beginYear = studyYearBean.beginYear
            user.beginYearDisplay = studyYearBean.beginYearDisplay
            CacheUtil.setUser(user)
            // Publishes the chosen year so that observers of refreshBeginYear can react to the
            // change.
            eventViewModel.refreshBeginYear.postValue(studyYearBean)
        }
        navUp()
    }


    private fun handleSuccess(result: ArrayList<StudyYearBean>) {
        loadservice.showSuccess()
        studyYearList.clear()
        studyYearList.addAll(result)
        // The adapter is notified before resetCheckListById, so the cached year is matched against
        // the new rows.
        yearListAdapter.notifyDataSetChanged()
        val user = CacheUtil.getUser()
        val resetCheckListById =yearListAdapter.resetCheckListById(user?.beginYear ?: "")
        // A value of -1 means no row matched the cached beginYear, which includes the empty string
        // used when there is no user, and the list stays where it is. If the match is at index 3,
        // the list scrolls to position 3.
        if (resetCheckListById != -1){
            view!!.rv_homework.scrollToPosition(resetCheckListById)
        }
    }

}
