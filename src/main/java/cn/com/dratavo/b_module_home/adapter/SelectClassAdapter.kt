/*
 * Binds each subject's lessonName into a button and staggers the button widths in a repeating
 * cycle of three.
 */
package cn.com.dratavo.b_module_home.adapter

import android.widget.TextView
import cn.com.dratavo.a_common.data.model.bean.SubjectListBean
import cn.com.dratavo.b_module_home.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectClassAdapter constructor(layoutResId: Int) :
    BaseQuickAdapter<SubjectListBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: SubjectListBean) {
        helper.setText(R.id.btn_select_class, item.lessonName)
        val textView = helper.getView<TextView>(R.id.btn_select_class)
        // Width in pixels is 100 + 30 × (index mod 3), so indices 0, 1 and 2 give 100, 130 and
        // 160, and then the cycle repeats.
        textView.width = (3.75 * 8 * (getItemPosition(item) % 3) + 100).toInt()

    }
}
