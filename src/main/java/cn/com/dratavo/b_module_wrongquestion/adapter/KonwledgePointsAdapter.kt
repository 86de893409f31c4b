/*
 * Lists knowledge points, each with a question count and a check box. Any part of a name that
 * matches the current search text is colored. Selection lives in each item's isSelected: setCheck
 * toggles one item and setReset clears all, and both redraw the whole list. Text set through
 * setSearchText takes effect the next time a row is bound.
 */
package cn.com.dratavo.b_module_wrongquestion.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import cn.com.dratavo.a_common.data.model.bean.TopicListData
import cn.com.dratavo.b_module_wrongquestion.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.util.regex.Pattern

class KonwledgePointsAdapter(data: MutableList<TopicListData>) :
    BaseQuickAdapter<TopicListData, BaseViewHolder>(R.layout.item_konwledge_points, data) {

    private var currentSearchText: String? = null
    override fun convert(holder: BaseViewHolder, item: TopicListData) {
        setHighlight(item,holder)
        holder.setText(R.id.tv_num, "${item.total}道")
        // The check box id comes from the common module's resources, not this module's.
        val checkBox = holder.getView<CheckBox>(cn.com.dratavo.a_common.R.id.cb_homework)
        // 避免前一个出现选中状态
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = item.isSelected

    }

    /**
     * position must be a valid index into data, or the lookup throws.
     */
    fun setCheck(position: Int) {
        data[position].isSelected = !data[position].isSelected
        notifyDataSetChanged()
    }


    fun setReset() {
        for (i in 0 until data.size) {
            data[i].isSelected = false
        }
        notifyDataSetChanged()

    }

    /**
     * A null name returns early and leaves tv_point showing whatever the recycled row held. A null
     * search text shows the plain title.
     */
    private fun setHighlight(item: TopicListData, holder: BaseViewHolder) {
        val title = item.name ?: return
        val searchText = currentSearchText ?: run {
            holder.setText(R.id.tv_point, title)
            return
        }

        val spannableString = SpannableString(title)
        // Pattern.quote makes characters like "." or "+" match literally. Because both the search
        // text and the title are lowercased, the match ignores case. For example, "Ab" in "abc
        // ABD" colors 0–2 and 4–6.
        val pattern = Pattern.compile(Pattern.quote(searchText.toLowerCase()))
        val matcher = pattern.matcher(SpannableString(title.toLowerCase()))

        while (matcher.find()) {
            val start: Int = matcher.start()
            val end: Int = matcher.end()
            val color = ContextCompat.getColor(context, R.color.color_38C3A1)
            // Offsets found in the lowercased copy are applied to the original title. An empty
            // search text gives only zero-width matches, so nothing is colored.
            spannableString.setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        holder.setText(R.id.tv_point, spannableString)
    }

    fun setSearchText(searchText: String) {
        this.currentSearchText = searchText
    }
}
