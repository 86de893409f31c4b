/*
 * Shows a full-width drop-down list of remembered accounts under an anchor view, closing when the
 * user taps outside it or taps the container. The adapter starts with the list passed in. Each
 * item-child click then works on a freshly read CacheUtil list, not on the adapter's own data.
 * Deleting an entry shows the list that CacheUtil.deleteAccount returns, and calls deleteListener
 * once that list is empty. Every dismissal ends in dismissListener.
 */
package cn.com.dratavo.b_module_login.ui.widget

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cn.com.dratavo.a_common.app.util.CacheUtil
import cn.com.dratavo.a_common.data.model.bean.HistoryAccount
import cn.com.dratavo.b_module_login.R
import cn.com.dratavo.b_module_login.adapter.AccountHistoryAdapter

class AccountHistoryPopupWindow(var context: Context, accountList: List<HistoryAccount>, deleteListener: () -> Unit, clickListener: (Int) -> Unit, dismissListener: () -> Unit) :
    PopupWindow() {

    private val phoneAdapter = AccountHistoryAdapter()

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_pop_login, null)
        this.contentView = view
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.isFocusable = true
        this.isOutsideTouchable = true

        val recyclerPop = view.findViewById<RecyclerView>(R.id.recycler_view_pop)
        val root = view.findViewById<ConstraintLayout>(R.id.container)
        recyclerPop.adapter = phoneAdapter
        phoneAdapter.setList(accountList)
        // The shadowing accountList is re-read on each click, so position must still match the
        // cache's order.
        phoneAdapter.setOnItemChildClickListener { _, view, position ->
            val accountList = CacheUtil.getHistoryAccounts()
            if (view.id == R.id.img_pop_pwd_delete) {
                val nullAccount = CacheUtil.deleteAccount(accountList[position])
                phoneAdapter.setNewInstance(nullAccount)
                // Covers both null and empty, so removing the last account lets the caller react,
                // for example by hiding its toggle.
                if (nullAccount.isNullOrEmpty()) {
                    deleteListener()
                }
            }else if(view.id == R.id.root_item_account){
                clickListener(position)
            }
        }
        // Tapping the container's blank area dismisses the popup, and that also triggers
        // dismissListener.
        root.setOnClickListener {
            dismiss()
        }
        this.setOnDismissListener {
            dismissListener()
        }
    }

    override fun showAsDropDown(anchorView: View?, xoff: Int, yoff: Int) {
        //兼容7.0，手动计算弹窗位置
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            val location = IntArray(2)
            anchorView!!.getLocationInWindow(location)
            // Gravity 0 places the popup at the window's top-left, so y is anchor top plus height
            // plus yoff: top 200, height 48, yoff 0 gives 248.
            showAtLocation(anchorView, 0, xoff, location[1] + anchorView.height + yoff)
        } else {
            super.showAsDropDown(anchorView, xoff, yoff)
        }
    }

    fun showPopupWindow(v: View) {
        // Uses the framework's zero-offset overload, which ends up in the override above.
        showAsDropDown(v)
    }
}
