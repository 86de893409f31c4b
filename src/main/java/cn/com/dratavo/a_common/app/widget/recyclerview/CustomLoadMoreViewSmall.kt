/*
 * Load-more footer that inflates a compact layout, or one passed in. It hands BaseLoadMoreView the
 * four state views it switches between, each found by a fixed id through the holder.
 */
package cn.com.dratavo.a_common.app.widget.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import cn.com.dratavo.a_common.R
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Compact list footer for load-more. A custom layout must hold the four state views with the ids
 * load_more_loading_view, load_more_load_complete_view, load_more_load_end_view and
 * load_more_load_fail_view.
 */
class CustomLoadMoreViewSmall(@LayoutRes private val layoutRes: Int = R.layout.layout_load_more_view_small) :
    BaseLoadMoreView() {

    /**
     * attachToRoot is false because the list attaches the footer itself; parent is passed so the
     * root gets matching layout params.
     */
    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_loading_view)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.load_more_load_complete_view)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_load_end_view)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_load_fail_view)
}
