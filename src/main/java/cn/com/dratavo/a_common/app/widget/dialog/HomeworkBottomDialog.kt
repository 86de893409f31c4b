/*
 * Bottom sheet for picking a subject and then one of its homework books, reporting each choice
 * through Callback. The host fills subjects with setSubjectListResult, which selects a default
 * subject and passes it to mCallback.onSubjectClick; homework rows then arrive through
 * setHomeworkListResult. Tapping a subject clears the homework rows and calls onSubjectClick
 * again. Tapping a homework row stores both choices in tempSubject and tempHomework, reports them
 * through onHomeworkClick and closes the dialog. The two temp fields outlive list reloads, so a
 * later load can restore the earlier selection.
 */
package cn.com.dratavo.a_common.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.data.model.bean.FeedbackHomeworkBean
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

class HomeworkBottomDialog(context: Context) : Dialog(context, R.style.NormalDialog) {

    //记录临时选中的课程
    var tempSubject: SubjectListBean? = null

    //记录临时选中的作业本
    var tempHomework: FeedbackHomeworkBean? = null
    /**
     * Every call through this is null-safe, so without a callback the dialog still works but
     * reports nothing.
     */
    var mCallback: Callback? = null

    var subjectList: ArrayList<SubjectListBean> = arrayListOf()
    var homeworkList: ArrayList<FeedbackHomeworkBean> = arrayListOf()

    /**
     * Index into subjectList of the current subject, -1 until setSubjectListResult or a subject
     * tap sets it; the homework click handler reads subjectList at this index.
     */
    var tempPosition4Subject: Int = -1
    var tempPosition4Homework: Int = -1


    /**
     * Built in init over subjectList and homeworkList; the dialog mutates those lists and then
     * calls notifyDataSetChanged on these adapters.
     */
    var subjectListAdapter: HomeworkSubjectAdapter? = null
    var homeworkListAdapter: HomeworkListAdapter? = null

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_feedback_homework, null)
        val rv = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        subjectListAdapter = HomeworkSubjectAdapter(R.layout.dialog_feedback_homework_list_item, subjectList)
        subjectListAdapter?.setOnItemClickListener { _, _, position ->
            onSubjectClick(position)
        }
        rv.adapter = subjectListAdapter

        val rvHomeworkBook = rootView.findViewById<RecyclerView>(R.id.rv_homework_book)
        homeworkListAdapter = HomeworkListAdapter(R.layout.dialog_feedback_homework_list_item2, homeworkList)
        homeworkListAdapter?.setOnItemClickListener { _, _, position ->
            tempPosition4Homework = position
            // Pairs the tapped row with the subject at tempPosition4Subject, so a subject must be
            // chosen before a homework row is tapped.
            homeworkList[tempPosition4Homework].isSelect = true
            saveCacheAndPushEvent(subjectList[tempPosition4Subject], homeworkList[tempPosition4Homework])
            homeworkListAdapter?.notifyDataSetChanged()
            // Picking a homework book closes the sheet; cancel and confirm below also close it but
            // report nothing.
            dismiss()
        }
        rvHomeworkBook.adapter = homeworkListAdapter

        rootView.findViewById<View>(R.id.tv_cancel).setOnClickListenerNoRepeat {
            dismiss()
        }

        rootView.findViewById<View>(R.id.tv_confirm).setOnClickListenerNoRepeat {
            dismiss()
        }

        setContentView(rootView)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // Height is 60% of the display height, e.g. a 2000 px display gives a 1200 px sheet, while
        // width fills the screen.
        window?.windowManager?.defaultDisplay?.let {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (it.height * 0.6).toInt())
        }
        window?.setGravity(Gravity.BOTTOM)
    }

    /**
     * Records the index and clears the homework rows; the subject highlight is set by
     * HomeworkSubjectAdapter.setOnItemClick, and tempSubject stays unchanged until a homework row
     * is picked.
     */
    private fun onSubjectClick(position: Int) {
        tempPosition4Subject = position
        mCallback?.onSubjectClick(subjectList[position])
        homeworkList.clear()

        homeworkListAdapter?.notifyDataSetChanged()
    }

    fun setSubjectListResult(list: ArrayList<SubjectListBean>) {
        // An empty list returns early and leaves the previous subjects and selection untouched.
        if (list.isNullOrEmpty()) {
            return
        }
        subjectList.clear()
        subjectList.addAll(list)

        // Falls back to index 0, and if several entries match tempSubject's lessonId the last one
        // wins; e.g. lessonId 7 in [3, 7, 9] selects index 1.
        var defaultSelectPosition = 0
        tempSubject?.run {
            for (index in 0..subjectList.size - 1) {
                if (subjectList[index].lessonId == this.lessonId) {
                    defaultSelectPosition = index
                }
            }
        }
        tempPosition4Subject = defaultSelectPosition

        subjectList[defaultSelectPosition].isSelect = true
        subjectListAdapter?.notifyDataSetChanged()
        // With null homework only tempSubject is stored and onHomeworkClick is not fired.
        saveCacheAndPushEvent(subjectList[defaultSelectPosition], null)

        homeworkList.clear()
        homeworkListAdapter?.notifyDataSetChanged()
        // Asks the callback about the default subject only after the old homework rows are
        // cleared.
        mCallback?.onSubjectClick(subjectList[tempPosition4Subject])
    }

    /**
     * Empty input returns early, so after a subject change the homework list stays empty.
     */
    fun setHomeworkListResult(list: ArrayList<FeedbackHomeworkBean>) {
        if (list.isNullOrEmpty()) {
            return
        }
        homeworkList.clear()
        homeworkList.addAll(list)

        // Highlights every row whose homeworkId equals the remembered tempHomework; other rows
        // keep the isSelect they arrived with.
        tempHomework?.run {
            for (index in homeworkList) {
                if (this.homeworkId == index.homeworkId) {
                    index.isSelect = true
                }
            }
        }

        homeworkListAdapter?.notifyDataSetChanged()
    }

    /**
     * Always updates tempSubject; tempHomework and onHomeworkClick change only when a homework
     * item is given.
     */
    fun saveCacheAndPushEvent(subjectItem: SubjectListBean, homeworkItem: FeedbackHomeworkBean?) {
        this.tempSubject = subjectItem
        if (null != homeworkItem) {
            tempHomework = homeworkItem
            mCallback?.onHomeworkClick(subjectItem, homeworkItem)
        }
    }

    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    interface Callback {
        fun onSubjectClick(subject: SubjectListBean)
        fun onHomeworkClick(subject: SubjectListBean, homework: FeedbackHomeworkBean)
    }


    class HomeworkSubjectAdapter(layoutResId: Int, data: MutableList<SubjectListBean>)
        : BaseQuickAdapter<SubjectListBean, BaseViewHolder>(layoutResId, data) {
        override fun convert(holder: BaseViewHolder, item: SubjectListBean) {
            val tv = holder.getView<TextView>(R.id.tv_className)
            val divider = holder.getView<View>(R.id.view_divider)
            val container = holder.getView<ConstraintLayout>(R.id.container)

            tv.text = item.lessonName
            // The selected subject shows the divider on white; every other subject hides it and
            // uses the other background color.
            if (item.isSelect) {
                divider.visibility = View.VISIBLE
                container.setBackgroundColor(context.resources.getColor(R.color.white))
            } else {
                divider.visibility = View.GONE
                container.setBackgroundColor(context.resources.getColor(R.color.color_F7F8F9))
            }
        }

        /**
         * super runs first, so the dialog's listener (onSubjectClick) handles the tap before
         * isSelect is moved to this row; the direct view changes show the highlight ahead of the
         * full rebind.
         */
        override fun setOnItemClick(v: View, position: Int) {
            super.setOnItemClick(v, position)
            val divider = v.findViewById<View>(R.id.view_divider)
            val container = v.findViewById<ConstraintLayout>(R.id.container)
            divider.visibility = View.VISIBLE
            container.setBackgroundColor(context.resources.getColor(R.color.white))
            // Uses ==, so every entry equal to the tapped one ends up selected.
            data.forEach { it.isSelect = it == data[position] }

            notifyDataSetChanged()
        }
    }

    class HomeworkListAdapter(layoutResId: Int, data: MutableList<FeedbackHomeworkBean>)
        : BaseQuickAdapter<FeedbackHomeworkBean, BaseViewHolder>(layoutResId, data) {

        override fun convert(holder: BaseViewHolder, item: FeedbackHomeworkBean) {
            val tv = holder.getView<TextView>(R.id.tv_className)
            tv.text = item.homeworkName
            if (item.isSelect) {
                tv.setTextColor(context.resources.getColor(R.color.color_51CAA9))
                tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            } else {
                tv.setTextColor(context.resources.getColor(R.color.color_333))
                tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }

        /**
         * Unlike the subject adapter, single selection is applied before super, so the dialog's
         * listener, which also sets isSelect and dismisses, runs afterwards.
         */
        override fun setOnItemClick(v: View, position: Int) {
            val mTvClassName = v.findViewById<TextView>(R.id.tv_className)
            mTvClassName.setTextColor(context.resources.getColor(R.color.color_51CAA9))
            mTvClassName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            data.forEach { it.isSelect = it == data[position] }
            notifyDataSetChanged()
            super.setOnItemClick(v, position)
        }
    }

}
