/*
 * Section adapter for class entries with load-more support. Header rows use item_class_header and
 * bind nothing. Content rows show code and lessonName, then either the tv_status view or a
 * signature drawing. An entry with an empty or null id shows the status view; any other entry
 * redraws its pointList in a SignDrawingBoardView.
 */
package cn.com.dratavo.b_module_mine.adapter

import android.text.TextUtils
import cn.com.dratavo.a_common.data.model.bean.ClassInfo
import cn.com.dratavo.b_module_mine.R
import cn.com.dratavo.b_module_mine.utils.widget.SignDrawingBoardView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ClassInfoAdapter(data: MutableList<ClassInfo>) :
    BaseSectionQuickAdapter<ClassInfo, BaseViewHolder>(
        R.layout.item_class_header,
        R.layout.item_class_content,
        data
    ),
    LoadMoreModule {


    override fun convertHeader(helper: BaseViewHolder, item: ClassInfo) {

    }

    override fun convert(holder: BaseViewHolder, item: ClassInfo) {
        holder.setText(R.id.tv_stu_name, item.code)
        holder.setText(R.id.tv_stu_number, item.lessonName)
        if (TextUtils.isEmpty(item.id)) {
            holder.setVisible(R.id.tv_status,true)
            holder.setVisible(R.id.tv_stu_sign,false)

        } else {
            holder.setVisible(R.id.tv_status,false)
            holder.setVisible(R.id.tv_stu_sign,true)


            // The drawing is scaled down to the fixed dp_74 width.
            val tvStuSign = holder.itemView.findViewById<SignDrawingBoardView>(R.id.tv_stu_sign)
            val maxWidth  =  context.resources.getDimension(R.dimen.dp_74).toInt()
            // The scale is maxWidth / item.width: 148 px over a width of 296 gives 0.5. The guard
            // skips drawing when the width is zero or negative.
            if(item.width>0){
                tvStuSign.drawPoints(maxWidth*1.0f/item.width,item.pointList)
            }

        }

    }


}
