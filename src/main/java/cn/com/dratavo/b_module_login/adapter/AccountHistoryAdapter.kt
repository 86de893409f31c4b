/*
 * Shows saved accounts as a list of rows with the account name and user name. The delete icon and
 * the whole row both report taps through the adapter's child-click callback.
 */
package cn.com.dratavo.b_module_login.adapter

import cn.com.dratavo.a_common.data.model.bean.HistoryAccount
import cn.com.dratavo.b_module_login.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AccountHistoryAdapter(layoutResId: Int = R.layout.item_account) : BaseQuickAdapter<HistoryAccount, BaseViewHolder>(layoutResId) {

    init {
        addChildClickViewIds(R.id.img_pop_pwd_delete,R.id.root_item_account)
    }

    override fun convert(holder: BaseViewHolder, item: HistoryAccount) {
        holder.setText(R.id.tv_account, item.accountName)
        holder.setText(R.id.tv_name, item.userName)
        // Hides the divider on the last row only. With 3 items, positions 0 and 1 show it and
        // position 2 does not.
        holder.setVisible(R.id.view_divider, holder.layoutPosition != data.size - 1)
    }
}
