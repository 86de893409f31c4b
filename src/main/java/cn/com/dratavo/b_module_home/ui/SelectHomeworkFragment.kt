/*
 * Lets the user pick one homework note from a single-choice list and hands the choice back to the
 * previous screen. initView sets up the list and requests notes for the cached user's lesson. The
 * observer refills the shared list and restores the earlier choice from the "id" argument. A tap
 * that leaves an item selected publishes it on eventViewModel.selectClass and navigates up.
 */
package cn.com.dratavo.b_module_home.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.dratavo.a_common.app.ext.navUp
import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.app.widget.adapter.SingleCheckAdapter
import cn.com.dratavo.a_common.data.model.bean.HomeworkNoteBean
import cn.com.dratavo.a_common.data.model.bean.SingleCheckBean
import cn.com.dratavo.a_common.ui.base.BaseFragment
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.b_module_home.viewmodel.VMSelectHomework
import kotlinx.android.synthetic.main.fragment_select_homework.*
import me.hgj.jetpackmvvm.ext.util.setOnclickNoRepeat

class SelectHomeworkFragment : BaseFragment<VMSelectHomework>() {
    /**
     * The adapter holds this same list by reference, so the observer refills it in place rather
     * than replacing it.
     */
    private var homeworkNoteBeans = arrayListOf<SingleCheckBean>()

    private lateinit var selectHomeworkAdapter: SingleCheckAdapter

    /**
     * The previously chosen id comes from the arguments, or an empty string when there is none. It
     * must be assigned before the observer fires, because reading an unassigned lateinit throws.
     */
    private lateinit var selectedId: String

    override fun layoutId(): Int = R.layout.fragment_select_homework

    override fun initView(savedInstanceState: Bundle?) {
        tv_title.text = getString(R.string.title_select_homework)
        setOnclickNoRepeat(app_common_back) {
            if (it == app_common_back){
                navUp()
            }
        }
        initAdapter()
        CacheUtil.getUser()?.let {
            // No request is made when there is no cached user or the user has no lessonId, and the
            // list then stays empty.
            it.lessonId?.let { it1 -> mViewModel.getHomeworkNote(it1) }
        }
    }

    override fun initData() {
        selectedId = arguments?.getString("id", "") ?: ""
    }

    private fun initAdapter() {
        selectHomeworkAdapter = SingleCheckAdapter(homeworkNoteBeans)
        rv_homework.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )
            // resetCheckList runs first so that isSelected reflects this tap. The cast assumes
            // every item is a HomeworkNoteBean and throws otherwise.
            selectHomeworkAdapter.setOnItemClickListener { _, _, position ->
                selectHomeworkAdapter.resetCheckList(position)
                (homeworkNoteBeans[position] as HomeworkNoteBean).apply {
                    // If the item is not selected after the reset, nothing is published and the
                    // screen stays open.
                    if (isSelected) {
                        eventViewModel.selectClass.value = this
                        navUp()
                    }
                }
            }
            adapter = selectHomeworkAdapter
        }
        selectHomeworkAdapter.notifyDataSetChanged()
    }

    override fun createObserver() {
        mViewModel.homeworkNoteData.observe(viewLifecycleOwner, Observer { uiData ->
            homeworkNoteBeans.clear()
            homeworkNoteBeans.addAll(uiData.result)
            // Returns the position of the item matching selectedId, or -1 when no item matches, in
            // which case the list is not scrolled.
            val index = selectHomeworkAdapter.resetCheckListById(selectedId)
            if (index != -1) {
                rv_homework.scrollToPosition(index)
            }
        })
    }

}
