package cn.com.dratavo.b_module_home.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.melvonex.dotmatrixpensdk.constant.DotMatrixPenConstant
import cn.com.dratavo.a_common.app.util.QuestionUtils
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.Seq
import cn.com.dratavo.b_module_home.R
import kotlinx.android.synthetic.main.view_dot_preview_item.view.*
import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * Marker of one question on the old drawing board (DotDrawingBoardContainerView): a box of the
 * question's size (its own frame, or the answer frame when it has no position) whose header shows
 * the answer recognised for it.
 */
@SuppressLint("ViewConstructor")
class DotDrawingBoardItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    var data: Seq? = null,
    var position: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        clipChildren = false
        LayoutInflater.from(context).inflate(R.layout.view_dot_preview_item, this, true)
        // The header stays hidden unless setAnswer accepts an answer.
        tv_dot_item_header.visibility = GONE
        data?.let { seq ->
            // PDF units per screen pixel, as the container uses for the position.
            val scalePdfAndScreen = DotMatrixPenConstant.PAGE_PDF_WIDTH / UIUtil.getScreenWidth(context)
            // An empty xPos selects the answer frame size instead of the question's own size.
            val noPos = TextUtils.isEmpty(seq.xPos)
            // A size that does not parse as a number becomes 0, giving a zero-size box.
            val w = (if (noPos) seq.answerFrameWidth else seq.width).toFloatOrNull() ?: 0f
            val h = (if (noPos) seq.answerFrameHeight else seq.height).toFloatOrNull() ?: 0f
            val lp = root_item.layoutParams as LayoutParams
            lp.width = (w / scalePdfAndScreen).toInt()
            lp.height = (h / scalePdfAndScreen).toInt()
            root_item.layoutParams = lp
            // At creation, only an answer already stored on the Seq is shown.
            if (!TextUtils.isEmpty(seq.applyAnswer)) setAnswer(seq.typeId, seq.applyAnswer)
        }
    }

    /**
     * Shows the recognised answer of an objective question ("-1" is shown as "?"); an empty
     * answer or another question type hides the header.
     */
    fun setAnswer(typeId: String, answer: String?) {
        val seq = data
        // Only single, multiple and judge questions show a header; anything else, or an empty
        // answer, hides it.
        if (seq == null || TextUtils.isEmpty(answer) || !(typeId == Seq.TYPEID_SINGLE || typeId == Seq.TYPEID_MUCH || typeId == Seq.TYPEID_JUDGE)) {
            tv_dot_item_header.visibility = GONE
            return
        }
        // The answer is stored on the Seq first, so getApplyAnswerName reads this answer.
        seq.applyAnswer = answer!!
        tv_dot_item_header.visibility = VISIBLE
        // "-1" shows a warning "?" and skips the name lookup.
        if ("-1" == answer) {
            tv_dot_item_header.text = "?"
            tv_dot_item_header.setBackgroundResource(R.drawable.shape_apply_answer_warn)
            return
        }
        if (typeId == Seq.TYPEID_JUDGE) {
            // Judge answers are drawn as glyphs of the icon font.
            tv_dot_item_header.typeface = QuestionUtils.getIconFontTypeface(context)
        }
        tv_dot_item_header.text = seq.getApplyAnswerName()
        tv_dot_item_header.setBackgroundResource(R.drawable.shape_apply_answer)
    }
}
