/*
 * Renders SingleCheckBean rows as a name beside a checkbox, with checked rows drawn bold in
 * color_51CAA9 and others normal in color_333. convert only reads each item's isSelected flag; the
 * two reset methods rewrite those flags on the shared data list and then redraw every row with
 * notifyDataSetChanged.
 */
package cn.com.dratavo.a_common.app.widget.adapter

import android.graphics.Typeface
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.data.model.bean.SingleCheckBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Description 单选适配器
 */
class SingleCheckAdapter(data: MutableList<SingleCheckBean>) : BaseQuickAdapter<SingleCheckBean, BaseViewHolder>(
    R.layout.item_select_homework, data) {
    override fun convert(holder: BaseViewHolder, item: SingleCheckBean) {
        //禁用复用布局
        holder.setIsRecyclable(false)
        val tvName = holder.getView<TextView>(R.id.tv_homework_name)
        val cbCheck = holder.getView<CheckBox>(R.id.cb_homework)
        tvName.text = item.checkedName
        cbCheck.setOnCheckedChangeListener(null);//移除旧的OnCheckChangeListener
        // With the old listener removed, this assignment fires no callback tied to another item.
        cbCheck.isChecked = item.isSelected
        if (cbCheck.isChecked) {
            tvName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_51CAA9))
        } else {
            tvName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_333))
        }
    }

    /**
     * 按id重置单选列表，返回选中项位置，未找到返回-1
     * @param selectedId String
     */
    fun resetCheckListById(selectedId : String): Int {
        // Every row whose checkedId equals selectedId is selected and all others cleared; if ids
        // repeat, several rows end up selected and the last matching index is returned, and with
        // no match all rows are cleared and -1 returned.
        var int = -1
        val count = data.size
        for (i in 0 until count) {
            if(data[i].checkedId == selectedId){
                int = i
                data[i].isSelected = true
            }else {
                data[i].isSelected = false
            }
        }
        notifyDataSetChanged()
        return int
    }
    /**
     * 重置单选列表
     * @param position Int
     */
    fun resetCheckList(position: Int) {
        // Tapping the selected row clears it, leaving nothing selected; tapping any other row
        // selects it and clears every other row. A position outside data throws
        // IndexOutOfBoundsException.
        data[position].apply {
            if (isSelected) {
                data[position].isSelected = false
            } else {
                data[position].isSelected = true
                val count = data.size
                for (i in 0 until count) {
                    if (i != position) {
                        data[i].isSelected = false
                    }
                }
            }
        }
        notifyDataSetChanged()
    }

}
