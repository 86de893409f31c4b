/*
 * Binds each Seq into a header cell that shows its question number and a result value whose text
 * and color come from the item's check status. The value cell's text and typeface are reset before
 * anything else, so a recycled cell never keeps an earlier item's icon-font glyph. Items with an
 * empty typeId stop there, leaving the value cell blank.
 */
package cn.com.dratavo.b_module_home.adapter

import android.graphics.Typeface
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.dratavo.a_common.app.util.QuestionUtils
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.Seq
import cn.com.dratavo.b_module_home.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DotPreVieHeaderAdapter(data: MutableList<Seq>?) : BaseQuickAdapter<Seq, BaseViewHolder>(
    R.layout.item_dot_pre_header_item,
    data
) {
    override fun convert(holder: BaseViewHolder, item: Seq) {
        holder.setText(R.id.tv_value, "")
        // An icon-font typeface set by the checkStatus 1 path would otherwise stay on this
        // recycled view; every other path relies on this reset to show plain text.
        holder.getView<TextView>(R.id.tv_value).typeface = Typeface.DEFAULT

        val typeId = item.typeId
        // A null or empty typeId returns before tv_seq is set, so such an item shows no result
        // value.
        if (typeId.isNullOrEmpty()){
            return
        }
        holder.setText(R.id.tv_seq, item.questionNumber)
        // Status 0 and status 2 with homeworkCorrectStatus "2" both give an amber "?". Status 1
        // shows the result. Any other status gives an empty value.
        when (item.checkStatus) {
            0 -> setTextValueAndColor(holder, "?", R.color.color_FFFFBB6C)
            1 -> {
                // Without a scoreSource the result is drawn as an icon-font glyph: green when
                // result is "1", red otherwise.
                if (item.scoreSource == null) {
                    val view: TextView = holder.getView(R.id.tv_value)
                    view.text = QuestionUtils.num2CharByJudge(item.result)
                    view.setTextColor(
                        ContextCompat.getColor(
                            context,
                            if (item.result == "1") R.color.color_ff3eb296 else R.color.color_F47474
                        )
                    )
                    view.typeface = QuestionUtils.getIconFontTypeface(context)
                } else {
                    // With a scoreSource, result "1" shows scoreSource and any other result shows
                    // score.
                    setTextValueAndColor(
                        holder,
                        if (item.result == "1") item.scoreSource else item.score,
                        if (item.result == "1") R.color.color_ff3eb296 else R.color.color_F47474
                    )
                }
            }
            2 -> {
                if (item.homeworkCorrectStatus == "2") {
                    setTextValueAndColor(holder, "?", R.color.color_FFFFBB6C)
                } else {
                    setTextValueAndColor(holder, "--", R.color.color_F47474)
                }
            }
            else -> {
                setTextValueAndColor(holder, "", R.color.color_F47474)
            }
        }
    }

    /**
     * Resolves the color resource against the adapter context.
     */
    private fun setTextValueAndColor(holder: BaseViewHolder, value: String?, colorId: Int) {
        holder.setText(R.id.tv_value, value)
        holder.setTextColor(R.id.tv_value, ContextCompat.getColor(context, colorId))
    }
}
