/*
 * Lists schools and colors the first occurrence of the current search text in each school name.
 * Names without a match are shown unstyled. setSearchText has to run before any row binds.
 */
package cn.com.dratavo.b_module_login.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import cn.com.dratavo.a_common.data.model.bean.SchoolListBean
import cn.com.dratavo.b_module_login.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectedSchoolAdapter(layoutResId: Int) :
    BaseQuickAdapter<SchoolListBean, BaseViewHolder>(layoutResId) {

    /**
     * lateinit, so binding a row before setSearchText has assigned it throws.
     */
    private lateinit var searchText: String

    // 为每个元素绑定数据
    override fun convert(holder: BaseViewHolder, item: SchoolListBean) {
        // indexOf finds only the first match. For the name "ABCAB" and the search "AB", index is 0
        // and the colored span covers positions 0 up to 2.
        val index = item.schoolName.indexOf(searchText)
        val string = SpannableString(item.schoolName)
        if (index >= 0) {
            val color =
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_38C3A1))
            string.setSpan(color, index, index + searchText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            holder.setText(R.id.tv_school_name, string)
        } else {
            holder.setText(R.id.tv_school_name, item.schoolName)
        }
    }

    fun setSearchText(searchText: String) {
        this.searchText = searchText
    }
}
