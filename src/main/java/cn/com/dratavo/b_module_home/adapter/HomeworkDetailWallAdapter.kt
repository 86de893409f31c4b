/*
 * Lists wall groups, one per question, each with a caption and a row of answer cards. The caption
 * gives the question number and the counts of excellent answers and typical errors. A card is
 * inflated for each user in the group, and its look depends on whether that user's evaluation is
 * "1". Tapping a card posts that user on LiveBus under "homework_detail_wall_detail", where
 * listeners for that key get the chosen user. LoadMoreModule lets the list page in more groups.
 */
package cn.com.dratavo.b_module_home.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.ext.loadUrlByCropTop
import cn.com.dratavo.a_common.data.model.bean.HomeWorkWallSeqBean
import cn.com.dratavo.b_module_home.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

class HomeworkDetailWallAdapter(
    data: MutableList<HomeWorkWallSeqBean>?
) : BaseQuickAdapter<HomeWorkWallSeqBean, BaseViewHolder>(
    R.layout.fragment_homework_detail_wall_group,
    data
), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: HomeWorkWallSeqBean) {
        holder.setText(R.id.tv_group_value, item.questionNumber + "（优秀答案" + item.excellent + "个，典型错误" + item.wrong + "个）")
        // The spacer is hidden only for the holder at layout position 1. Every other position
        // shows it.
        holder.getView<View>(R.id.space).visibility = if (holder.layoutPosition == 1) View.GONE else View.VISIBLE
        val llUser: LinearLayout = holder.getView(R.id.ll_user)
        // Holders are recycled, so old cards are cleared first. Without this, cards from earlier
        // groups would pile up in the row.
        llUser.removeAllViews()
        for (user in item.userList) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.fragment_homework_detail_wall_item, null, false)
            val bgItem: View = view.findViewById(R.id.bg_item)
            val ivAnswer: ImageView = view.findViewById(R.id.iv_answer)
            val tvItemTitle: TextView = view.findViewById(R.id.tv_item_title)
            val tvItemValue: TextView = view.findViewById(R.id.tv_item_value)
            // Only the exact string "1" counts as an excellent answer. A null or any other value
            // is treated as a typical error.
            val right = "1" == user.evaluation

            // The user's name is hidden as "--" on typical-error cards.
            tvItemTitle.text = if (right) user.userName else "--"
            ivAnswer.loadUrlByCropTop(user.snapshotUrl)
            tvItemValue.text = if (right) "优秀答案" else "典型错误"
            val drawableId: Int
            val color: Int
            if (right) {
                drawableId = R.mipmap.ic_wall_item_right
                color = R.color.color_38C3A1
            } else {
                drawableId = R.mipmap.ic_wall_item_wrong
                color = R.color.color_F47474
            }
            tvItemValue.setTextColor(ContextCompat.getColor(context, color))
            ContextCompat.getDrawable(context, drawableId)?.let {
                // setCompoundDrawables draws by the drawable's bounds, so the bounds are set to
                // its minimum size first. Unbounded, the icon would not show.
                it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                tvItemValue.setCompoundDrawables(it, null, null, null)
            }
            // The lambda captures this card's user, so each card posts its own user.
            bgItem.setOnClickListenerNoRepeat {
                LiveBus.get().postEvent("homework_detail_wall_detail", user)
            }
            llUser.addView(view)
        }
    }
}
