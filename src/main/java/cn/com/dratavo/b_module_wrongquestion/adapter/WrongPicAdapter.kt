/*
 * Shows one question image per row by passing the item's questionUrl to loadUrl on the row's
 * iv_wrong_note view, with mine_avatar as the second argument, and logs each URL.
 */
package cn.com.dratavo.b_module_wrongquestion.adapter

import android.widget.ImageView

import cn.com.dratavo.a_common.app.ext.view.loadUrl
import cn.com.dratavo.a_common.data.model.bean.QuestionUrlList
import cn.com.dratavo.b_module_wrongquestion.R

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WrongPicAdapter(data: MutableList<QuestionUrlList>) : BaseQuickAdapter<QuestionUrlList, BaseViewHolder>(
    R.layout.item_wrong_pic, data) {

    override fun convert(holder: BaseViewHolder, item: QuestionUrlList) {
       // The cast fails if iv_wrong_note is missing or is not an ImageView.
       var image =  holder.itemView.findViewById(R.id.iv_wrong_note) as ImageView
        LogUtils.d("data："+item.questionUrl)
        image.loadUrl(item.questionUrl,R.mipmap.mine_avatar)
    }


}
