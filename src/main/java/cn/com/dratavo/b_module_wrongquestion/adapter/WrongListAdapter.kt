/*
 * Binds one wrong-question entry: the micro-lecture icon, the question number, and the class and
 * grade accuracy. Every question image is stacked as its own ImageView inside ll_question.
 * LoadMoreModule adds paging support to the list.
 */
package cn.com.dratavo.b_module_wrongquestion.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import cn.com.dratavo.a_common.app.ext.loadUrl
import cn.com.dratavo.a_common.data.model.bean.QuestionUrlList
import cn.com.dratavo.a_common.data.model.bean.WrongNoteListData
import cn.com.dratavo.b_module_wrongquestion.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WrongListAdapter(data: MutableList<WrongNoteListData>) : BaseQuickAdapter<WrongNoteListData, BaseViewHolder>(R.layout.item_wrong_note_list,data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WrongNoteListData) {
        holder.setVisible(R.id.iv_wei,item.hasMicrolecture)
        // For example, questionNo 3 shows "3. ", and a questionAccuracy of 85 shows "85%".
        holder.setText(R.id.tv_num,item.questionNo.toString() + ". ")
        holder.setText(R.id.tv_class_rate,item.questionAccuracy.toString() + "%")
        holder.setText(R.id.tv_grade_rate,item.gradeQuestionAccuracy.toString() + "%")
        // Images are shown in this order: stem images first, then question images, then
        // small-question images.
        val list = arrayListOf<QuestionUrlList>()
        for (it in item.questionStemUrlList){
            list.add(it)
        }
        for (it in item.questionUrlList){
            list.add(it)
        }
        for (it in item.smallQuestionList){
            list.add(it)
        }
        val llQuestion = holder.getView<LinearLayout>(R.id.ll_question)
        // The holder is recycled, so old images must be removed first; otherwise each bind would
        // add more views.
        llQuestion.removeAllViews()
        for (i in list){
            val imageView = ImageView(llQuestion.context)
            imageView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // With wrap_content height, adjustViewBounds lets the height follow the image's aspect
            // ratio at full width.
            imageView.adjustViewBounds = true
            imageView.scaleType = ImageView.ScaleType.FIT_XY

            llQuestion.addView(imageView)

            imageView.loadUrl(i.questionUrl)
        }
    }

}
