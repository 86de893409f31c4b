/*
 * Binds each replay video's name into a picker row, colored color_38C3A1 when the row's position
 * equals the fragment's currentVideo and color_333 otherwise; the fragment changes currentVideo
 * and calls notifyDataSetChanged to move that highlight.
 */
package cn.com.melvonex.b_module_class.ui

import androidx.core.content.ContextCompat

import cn.com.melvonex.b_module_class.R
import cn.com.dratavo.a_common.data.model.bean.LiveReviewBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ClassRecordVideoAdapter(
    private val fragment: ClassRecordDetailTrackFragment,
    layoutResId: Int,
    data: ArrayList<LiveReviewBean>
) : BaseQuickAdapter<LiveReviewBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: LiveReviewBean) {
        holder.setText(R.id.tv_name, item.videoName)
        holder.setTextColor(
            R.id.tv_name,
            ContextCompat.getColor(
                fragment.mActivity,
                if (fragment.currentVideo == holder.layoutPosition)
                    R.color.color_38C3A1 else R.color.color_333
            )
        )
    }
}
