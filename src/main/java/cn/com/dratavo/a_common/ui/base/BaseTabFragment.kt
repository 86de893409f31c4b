/*
 * Base for tab fragments that share a subject-picker popup and the wrong-note id list through
 * eventViewModel. initView builds the popup and points subjectList at the popup's own list, so the
 * observer's clear and addAll change what the popup shows. A subject marked selected in an emitted
 * list, or clicked in the popup, reaches the subclass through updateDataAndView, and a click is
 * also posted to the eventViewModel field picked by popupPosition.
 */
package cn.com.dratavo.a_common.ui.base

import android.os.Bundle

import androidx.lifecycle.Observer

import cn.com.dratavo.a_common.app.widget.popup.SubjectListPopupWindow
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

abstract class BaseTabFragment<VM:BaseViewModel> : BaseFragment<VM>() {

    protected var subjectPopupWindow: SubjectListPopupWindow? = null
    //科目列表
    protected var subjectList: ArrayList<SubjectListBean> = ArrayList()
    //错题本id
    var ids = arrayListOf<String>()
    //弹框所在页面：0-首页，1-统计考试页面，2-错题本
    protected var popupPosition = 0

    override fun initView(savedInstanceState: Bundle?) {
        initPopupWindow()
    }

    override fun createObserver() {
        eventViewModel.subjectListData.observe(viewLifecycleOwner, Observer {
            // An empty emission leaves everything unchanged; otherwise each selected subject
            // triggers updateDataAndView before the stored list is replaced.
            if (it.isNotEmpty()){
                it.forEach { subject ->
                    if (subject.isSelect){
                        updateDataAndView(subject)
                    }
                }
                subjectList.clear()
                subjectList.addAll(it)
                subjectPopupWindow?.notifyDataSetChanged()
            }
        })

        //获取错题本id
        eventViewModel.wrongNoteIds.observe(viewLifecycleOwner, Observer {
            // Cleared first, so a null or empty emission leaves ids empty.
            ids.clear()
            if (!it.isNullOrEmpty()){
                for (i in 0 until it.size){
                    ids.add(it[i].id)
                }
            }
        })
    }

    abstract fun updateDataAndView(subject: SubjectListBean)

    /**
     * 科目列表框框
     */
    private fun initPopupWindow(){
        // If the activity or its application context is null, no popup is made and subjectList
        // stays a separate list.
        subjectPopupWindow = activity?.applicationContext?.let { SubjectListPopupWindow(it).also { popup -> subjectList = popup.subjectList } }
        subjectPopupWindow?.setListener(object : SubjectListPopupWindow.ItemClickListener{
            override fun onclick(subjectBean: SubjectListBean) {
                updateDataAndView(subjectBean)
                //通知到各界面
                when(popupPosition){
                    // A popupPosition other than 0, 1 or 2 posts nothing.
                    0 -> {
                        //首页
                        eventViewModel.subjectData.value = subjectBean
                    }
                    1 -> {
                        //统计考试页面
                        eventViewModel.toStatisticsData.value = subjectBean
                    }
                    2 -> {
                        //错题本
                        eventViewModel.toWrongQuestionData.value = subjectBean
                    }
                }
                //统一修改科目列表中的选中状态
                for (i in 0 until subjectList.size){
                    // Runs after updateDataAndView and the post, leaving selected only the entries
                    // whose lessonId equals the clicked one.
                    subjectList[i].isSelect = subjectBean.lessonId == subjectList[i].lessonId
                }
            }
        })
    }

}
