/*
 * Binds each wrong-note entry to a list row. Three text fields get the question number and two
 * accuracy percentages. Every image URL of the question is rendered as its own full-width
 * ImageView, stacked inside a LinearLayout. LoadMoreModule is mixed in so the list can page in
 * further entries.
 */
package cn.com.dratavo.b_module_wrongquestion.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import cn.com.dratavo.a_common.app.ext.view.loadUrl
import cn.com.dratavo.a_common.data.model.bean.QuestionUrlList
import cn.com.dratavo.a_common.data.model.bean.WrongNoteListData
import cn.com.dratavo.b_module_wrongquestion.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WrongNoteListAdapter(data: MutableList<WrongNoteListData>) :
    BaseQuickAdapter<WrongNoteListData, BaseViewHolder>(R.layout.item_wrong_note_list, data),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: WrongNoteListData) {
        // A questionNo of "3" shows as "3. ", and an accuracy of "85" shows as "85%"; the values
        // are joined as strings with no number formatting.
        holder.setText(R.id.tv_num, item.questionNo + ". ")
        holder.setText(R.id.tv_class_rate, item.questionAccuracy + "%")
        holder.setText(R.id.tv_grade_rate, item.gradeQuestionAccuracy + "%")

        // 展示该题目的所有图片,有多少张展示多少张
        val list = mutableListOf<QuestionUrlList>()
        // The combined list keeps this order: stem images first, then question images, then
        // small-question entries, so the images stack in that order.
        for (i in item.questionStemUrlList) {
            list.add(i)
        }
        for (j in item.questionUrlList) {
            list.add(j)
        }
        for (k in item.smallQuestionList) {
            list.add(k)
        }

        // 动态设置图片
        val ll_question = holder.getView<LinearLayout>(R.id.ll_question)
        // Rows are recycled, so without this clear the images of an earlier bound entry would stay
        // and the new ones would be appended after them.
        ll_question.removeAllViews() // 清空之前的子视图
        // The lambda's item shadows the row's item and refers to one image entry.
        list.forEach { item ->
            val imageView = ImageView(ll_question.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_XY
            }
            imageView.loadUrl(item.questionUrl, R.mipmap.mine_avatar)
            ll_question.addView(imageView)

        }
    }
}
