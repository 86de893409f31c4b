/*
 * Binds homework list rows and shows their name, subject, date, correction status, accuracy and
 * grade. The name is drawn with every case-insensitive match of the current search text colored.
 * setSearchText stores that text, and convert reads it when each row is bound. The correction
 * status picks the name's and status label's weight, background and color. Accuracy and grade
 * appear only for checked items, and the grade also picks its icon. Since holders are recycled,
 * each branch sets every view it uses again so nothing from the earlier row remains.
 */
package cn.com.dratavo.b_module_home.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.dratavo.a_common.data.model.bean.HomeWorkListBean
import cn.com.dratavo.b_module_home.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.util.Locale
import java.util.regex.Pattern

class HomeworkListAdapter(data: MutableList<HomeWorkListBean>?) : BaseQuickAdapter<HomeWorkListBean, BaseViewHolder>(
    R.layout.module_homework_list_item, data
),LoadMoreModule {
    /**
     * A null value means no highlighting, and the name is set as plain text.
     */
    private var currentSearchText: String? = null
    override fun convert(holder: BaseViewHolder, item: HomeWorkListBean) {
        setHighlight(item,holder)
        holder.setText(R.id.tv_commit, item.correctStatusStr)
        holder.setText(R.id.tv_subject, item.lessonName)
        holder.setText(R.id.tv_date, item.createTimeStr)

        holder.setVisible(R.id.tv_subject,!item.lessonName.isNullOrEmpty())
        // This visibility is final only for unchecked items. The isChecked block below sets
        // tv_evaluate again in every case.
        holder.setVisible(R.id.tv_evaluate,!item.gradeStr.isNullOrEmpty())
        holder.setVisible(R.id.tv_date,!item.createTimeStr.isNullOrEmpty())

        val homeWorkName=holder.getView<TextView>(R.id.tv_homework_name)
        val commitState=holder.getView<TextView>(R.id.tv_commit)
        // A correctStatus other than 0, 1 or 2 matches no branch. The two labels then keep the
        // typeface, background and color they had from their earlier binding.
        when(item.correctStatus){
            0->{
                homeWorkName.typeface=Typeface.defaultFromStyle(Typeface.NORMAL) // 正常
                commitState.typeface=Typeface.defaultFromStyle(Typeface.BOLD) // 加粗
                // The background is cleared so a recycled label does not keep the red background
                // set for status 2.
                commitState.background=null
                commitState.setTextColor(ContextCompat.getColor(context,R.color.color_FFFFBB6C))
            }
            1->{
                homeWorkName.typeface=Typeface.defaultFromStyle(Typeface.NORMAL) // 正常
                commitState.typeface=Typeface.defaultFromStyle(Typeface.NORMAL) // 正常
                commitState.background=null
                commitState.setTextColor(ContextCompat.getColor(context,R.color.color_38C3A1))
            }
            2->{
                homeWorkName.typeface=Typeface.defaultFromStyle(Typeface.BOLD) // 加粗
                commitState.typeface=Typeface.defaultFromStyle(Typeface.BOLD) // 加粗
                commitState.background=context.getDrawable(R.drawable.shape_bg_red_f47474)
                commitState.setTextColor(ContextCompat.getColor(context,R.color.white))
            }
        }

        // Accuracy shows only when the item is checked and accuracyStr is not empty. Otherwise the
        // icon and text are both hidden.
        if (item.isChecked){
            if (item.accuracyStr.isNullOrEmpty()){
                holder.setVisible(R.id.img_percent,false)
                holder.setVisible(R.id.tv_percent,false)
            }else{
                holder.setVisible(R.id.img_percent,true)
                holder.setVisible(R.id.tv_percent,true)
                holder.setText(R.id.tv_percent,item.accuracyStr)
            }

        }else{
            holder.setVisible(R.id.img_percent,false)
            holder.setVisible(R.id.tv_percent,false)
        }

        if (item.isChecked){
            holder.setVisible(R.id.img_evaluate, true)
            holder.setVisible(R.id.tv_evaluate, true)
            holder.setText(R.id.tv_evaluate,item.gradeStr)
            // "A+", "A" and "A-" share one icon, and "--" has its own. Any other grade, such as
            // "B+" or null, hides both the grade icon and the text.
            when(item.gradeStr){
                "--"->  holder.setImageResource(R.id.img_evaluate,R.mipmap.operation_noperfor)
                "A+","A-","A"-> holder.setImageResource(R.id.img_evaluate,R.mipmap.operation_perfora)
                "B"-> holder.setImageResource(R.id.img_evaluate,R.mipmap.operation_perforb)
                "C"-> holder.setImageResource(R.id.img_evaluate,R.mipmap.operation_perforc)
                "D"-> holder.setImageResource(R.id.img_evaluate,R.mipmap.operation_perford)
                else-> {
                    holder.setVisible(R.id.img_evaluate, false)
                    holder.setVisible(R.id.tv_evaluate, false)
                }
            }
        }else{
            //作业评级
            holder.setVisible(R.id.img_evaluate, false)
            holder.setVisible(R.id.tv_evaluate, false)
        }
    }



    /**
     * Matching runs on lowercased copies of the name and the search text. Spans are then put on
     * the original text at the same indices. For example, the name "Math Homework" with search
     * "home" matches at 5 to 9, so "Home" is colored.
     */
    private fun setHighlight(item: HomeWorkListBean, holder: BaseViewHolder) {
        // A null name returns without setting tv_homework_name, so a recycled row keeps its
        // previous title.
        val text = item.name ?: return
        currentSearchText?.let {search ->
            val spannableString = SpannableString(text)
            // search text is matched literally, not as a regular expression
            val pattern = Pattern.compile(Pattern.quote(search.lowercase(Locale.getDefault())))
            val matcher = pattern.matcher(SpannableString(text.lowercase(Locale.getDefault())))
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                val colorId = ContextCompat.getColor(context,R.color.color_38C3A1)
                val colorSpan = ForegroundColorSpan(colorId)
                spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            holder.setText(R.id.tv_homework_name, spannableString)
        }?: holder.setText(R.id.tv_homework_name, text)
    }


    /**
     * Only rows bound after this call use the new text. Rows already on screen keep their old
     * highlighting until they are bound again.
     */
    fun setSearchText(searchText: String){
        currentSearchText = searchText
    }
}
