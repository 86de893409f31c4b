/*
 * Binds subject rows for the popup list. The selected subject is drawn in the primary colour and
 * bold, and the others in the normal colour and weight.
 */
package cn.com.dratavo.a_common.app.widget.popup

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ClassListPopAdapter(layoutResId: Int, data: MutableList<SubjectListBean>) :
    BaseQuickAdapter<SubjectListBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: SubjectListBean) {
        val tvClassName = holder.getView<TextView>(R.id.tv_className)
        tvClassName.text = item.lessonName
        if (item.isSelect) {
            tvClassName.setTextColor(context.resources.getColor(R.color.colorPrimary))
            tvClassName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            tvClassName.setTextColor(context.resources.getColor(R.color.color_333))
            tvClassName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    /**
     * super runs the registered click listener first, so that listener still sees the previous
     * isSelect flags. The clicked row is restyled at once. The flags are then rewritten so only
     * items equal (==) to the clicked one are selected, and the full refresh restyles every row
     * through convert.
     */
    override fun setOnItemClick(v: View, position: Int) {
        super.setOnItemClick(v, position)
        (v.findViewById<View>(R.id.tv_className) as TextView).apply {
            setTextColor(this@ClassListPopAdapter.context.resources.getColor(R.color.colorPrimary))
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
        data.map {
            it.isSelect = it == data[position]
        }
        notifyDataSetChanged()
    }
}
