/*
 * Shows each HomeworkNoteListBean as a row with its name, styled bold in one color when its
 * isSelect flag is set and in normal weight in another color otherwise. Only one item is selected
 * at a time: a click flags the clicked item, clears the flag on every other item, and redraws the
 * list so convert restyles each row from the flags.
 */
package cn.com.dratavo.a_common.app.widget.popup

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.data.model.bean.HomeworkNoteListBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HomeworkBookListAdapter(layoutResId: Int, data: MutableList<HomeworkNoteListBean>) :
    BaseQuickAdapter<HomeworkNoteListBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: HomeworkNoteListBean) {
        holder.getView<TextView>(R.id.tv_className).apply {
            text = item.name
            if (item.isSelect){
                this.setTextColor(this@HomeworkBookListAdapter.context.resources.getColor(R.color.color_51CAA9))
                this.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }else{
                this.setTextColor(this@HomeworkBookListAdapter.context.resources.getColor(R.color.color_333))
                this.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
    }

    override fun setOnItemClick(v: View, position: Int) {
        super.setOnItemClick(v, position)
        val textView = v.findViewById<TextView>(R.id.tv_className)
        // Styles the clicked row directly, and the redraw below applies the same style again
        // through convert.
        textView.setTextColor(context.resources.getColor(R.color.color_51CAA9))
        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        for (datum in data) {
            // The check uses equals, so any item equal to the clicked one also stays selected.
            datum.isSelect = datum==data[position]
        }
        notifyDataSetChanged()
    }
}
