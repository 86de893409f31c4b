/*
 * Shows a full-width dropdown of subjects under an anchor view and tracks the chosen one by
 * lessonId. The adapter is built on the same subjectList object, so selection changes edit that
 * list in place and then refresh the adapter. Choosing a row stores its lessonId, reports the bean
 * to itemClickListener and closes the popup. setSubjectListResult uses the stored id to restore
 * the selection when a new list arrives. While the popup is shown, a TextView anchor carries an
 * open-state arrow that is swapped back on dismiss.
 */
package cn.com.dratavo.a_common.app.widget.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean

class SubjectListPopupWindow(context: Context, var darkColor: Boolean = false) :
    PopupWindow() {
    var itemClickListener: ItemClickListener? = null
    /**
     * Must be refilled in place with clear/addAll and never reassigned, because the adapter keeps
     * a reference to this instance.
     */
    var subjectList: ArrayList<SubjectListBean> = arrayListOf<SubjectListBean>()
    var currentLessonId = ""
    var mContext: Context = context
    var classListPopAdapter: ClassListPopAdapter? = null

    fun getSubjectListSize(): Int {
        return subjectList.size
    }

    init {
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.module_homework_class_list_popupwindow,
            null
        )
        contentView.also { this.contentView = it }
        // 设置宽度
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // 设置高度
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        //点外部区域可消失
        isFocusable = true
        //设置触摸可消失
        isOutsideTouchable = true
        val rv_class_name = contentView.findViewById<RecyclerView>(R.id.rv_class_name)
        classListPopAdapter =
            ClassListPopAdapter(R.layout.module_homework_class_list_item, subjectList)
        classListPopAdapter?.setOnItemClickListener { adapter, view, position ->
            currentLessonId = subjectList[position].lessonId!!
            itemClickListener?.onclick(subjectList[position])
            dismiss()
        }
        rv_class_name.adapter = classListPopAdapter
        //设置背景
        val resources = context.resources
        var drawable: ColorDrawable? = null
        if (resources != null) {
            val color = resources.getColor(R.color.color_99000000)
            drawable = ColorDrawable(color)
        }
        setBackgroundDrawable(drawable)
        //点击消失
        contentView.setOnClickListener { v ->
            dismiss()
        }
    }

    fun notifyDataSetChanged() {
        classListPopAdapter?.notifyDataSetChanged()
    }

    fun showPopupWindow(view: View) {
        LiveBus.get().postEvent("homework_top_class_refresh", true)
        setDrawEnd(view, true)
        showAsDropDown(view, 0, 0)
        // Set after showing and replaced on each call, so the dismiss listener restores the arrow
        // of the latest anchor.
        this.setOnDismissListener {
            setDrawEnd(view, false)
        }
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        if (Build.VERSION.SDK_INT == 24) {
            //当SDK版本为7.0时（牛bility的），特殊处理
            val location = IntArray(2)
            anchor!!.getLocationInWindow(location)
            // Places the popup using the anchor's window coordinates. An anchor whose top is at
            // 200 px, with height 48 and yoff 0, gives y = 248, directly below it.
            showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, location[1] + anchor.height + yoff)
        } else {
            super.showAsDropDown(anchor, xoff, yoff)
        }
    }

    fun setDrawEnd(view: View, isShowing: Boolean) {
        if (view is TextView) {
            var drawable = mContext.resources.getDrawable(if (isShowing) R.mipmap.mine_manage_combo else R.mipmap.mine_manage_combo_default)
            if (darkColor){
                  drawable  =mContext.resources.getDrawable(if (isShowing) R.mipmap.statistics_ic_combo_dark02 else R.mipmap.statistics_ic_combo_dark01)
            }
            // setCompoundDrawables draws at the drawable's current bounds, so the bounds must be
            // set to its minimum size or the icon would not appear.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            view.setCompoundDrawables(null, null, drawable, null)
        }
    }

    fun setListener(listen: ItemClickListener) {
        itemClickListener = listen
    }

    fun setSubjectListResult(
        list: ArrayList<SubjectListBean>,
        allMode: Boolean = false
    ) {
        // An empty list is ignored, leaving the previous subjects and selection in place.
        if (list.isNullOrEmpty()) {
            return
        }
        subjectList.clear()
        if (allMode) {
            subjectList.add(SubjectListBean("全部学科", ""))
        }
        subjectList.addAll(list)
        // With no remembered id, the first entry (the one added for allMode, when set) is selected
        // and reported. Otherwise only entries whose lessonId matches are selected and reported;
        // if none match, nothing is selected and the listener is not called.
        if (TextUtils.isEmpty(currentLessonId)) {
            subjectList[0].isSelect = true
            itemClickListener?.onclick(subjectList[0])
        } else {
            subjectList.map {
                if (currentLessonId == it.lessonId) {
                    currentLessonId = it.lessonId
                    it.isSelect = true
                    itemClickListener?.onclick(it)
                }
            }
        }
        classListPopAdapter?.notifyDataSetChanged()
    }

    /**
     * Changes the selection without calling itemClickListener. If no entry matches, every row is
     * deselected while currentLessonId keeps its old value.
     */
    fun setSelectSubject(subjectBean: SubjectListBean) {
        subjectList.map {
            it.isSelect = subjectBean.lessonId == it.lessonId
            if (it.isSelect) {
                currentLessonId = it.lessonId
            }
        }
        notifyDataSetChanged()
    }

    interface ItemClickListener {
        fun onclick(subjectBean: SubjectListBean)
    }

}
