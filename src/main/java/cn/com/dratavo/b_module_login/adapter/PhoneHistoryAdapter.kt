/*
 * Lists earlier phone numbers as plain strings, one per row, with the divider hidden on the last
 * row.
 */
package cn.com.dratavo.b_module_login.adapter

import cn.com.dratavo.b_module_login.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PhoneHistoryAdapter(layoutResId: Int = R.layout.item_phone) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    /**
     * Both ids are registered for child clicks, so the host's single child-click listener must
     * tell the delete icon from the row by view id.
     */
    init {
        addChildClickViewIds(R.id.img_pop_identify_delete)
        addChildClickViewIds(R.id.root_item_phone)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_phone, item)
        holder.setVisible(
            R.id.view_divider,
            holder.layoutPosition != data.size - 1
        )
    }
}
