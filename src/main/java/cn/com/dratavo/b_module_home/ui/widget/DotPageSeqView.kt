/*
 * Draws one question of a printed page as a box at screen scale and shows the answer for it in a
 * header badge. The constructor works out two scale factors, inflates the item layout sized from
 * the question's PDF box, passes the dot-to-PDF ratio to seq.initAnswerPointList and renders the
 * answer state; the parent then places the view with getSeqLayoutParams. tryUpdateAnswer
 * serializes the collected pen points and uploads them on a coroutine, and a reply for this
 * question stores applyAnswer and renders the badge again. isAfter switches between marking while
 * writing and reviewing graded work, and it also gates clicks and the selection highlight.
 */
package cn.com.dratavo.b_module_home.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.QuestionUtils
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.Seq
import cn.com.dratavo.a_common.data.repository.request.HttpRequestManger
import cn.com.dratavo.a_common.dmpen.constant.DotMatrixPenConstant
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.b_module_home.data.RecognitionDotBean

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils

import kotlinx.android.synthetic.main.view_dot_preview_item.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.hgj.jetpackmvvm.ext.util.toFloatOrZero
import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

@SuppressLint("ViewConstructor")
class DotPageSeqView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int? = 0,
    var seq: Seq,
    var isDotPreModel: Boolean,
    var isAfter:Boolean
) : ConstraintLayout(context, attrs, defStyleAttr!!) {

    /**
     * PDF units per screen pixel: dividing a PDF coordinate by it gives pixels, so with a ratio of
     * 0.5 a PDF width of 100 becomes 200 px.
     */
    private var mScalePdfAndScreen: Float = 1.0f//pdf和屏幕的缩放比
    private var mScaleDotAndPdf: Float = 1.0f//dot坐标和pdf的缩放比

    init {
        clipChildren = false
        // Both ratios must be set before initSeqSizeParams and initAnswerPointList, because those
        // steps divide by them or receive them.
        mScalePdfAndScreen = DotMatrixPenConstant.PAGE_PDF_WIDTH / context.resources.displayMetrics.widthPixels
        mScaleDotAndPdf = DotMatrixPenConstant.PAGE_PRINT_WIDTH/ DotMatrixPenConstant.PAGE_PDF_WIDTH
        //获取单题大小
        initSeqSizeParams()

        // The points must be prepared before updateAnswerResult, which needs the inflated badge
        // view created by initSeqSizeParams.
        seq.initAnswerPointList(mScaleDotAndPdf)
        updateAnswerResult()
        setOnClickListenerNoRepeat {
            // Clicks are posted to listeners only in review mode; otherwise a tap does nothing
            // visible.
            if (isAfter){
                LiveBus.get().postEvent("homework_detail_click_seq", seq)
            }
        }
    }

    /**
     * When xPos is empty the answer frame's width and height are used instead of the question's
     * own; values that fail to parse become 0, which gives a zero-sized box.
     */
    private fun initSeqSizeParams() {
        val seqWidth:Float
        val seqHeight:Float
        if (TextUtils.isEmpty(seq.xPos)){
            //没有坐标，就用答题框的宽高来
            seqWidth = seq.answerFrameWidth.toFloatOrZero()
            seqHeight = seq.answerFrameHeight.toFloatOrZero()
        }else{
            seqWidth = seq.width.toFloatOrZero()
            seqHeight = seq.height.toFloatOrZero()
        }
        // The layout is attached to this view, so root_item and tv_dot_item_header exist from here
        // on; the sizing below and every later badge update depend on it.
        LayoutInflater.from(context).inflate(R.layout.view_dot_preview_item, this,true)
        val lp = root_item.layoutParams as LayoutParams
        // toInt truncates, so a 99.9 px result becomes 99.
        lp.width = (seqWidth/mScalePdfAndScreen).toInt()
        lp.height = (seqHeight/mScalePdfAndScreen).toInt()
    }
    /**
     * The same empty-xPos fallback to the answer frame applies here. Example: a PDF xPos of 300
     * with a ratio of 0.5 gives a marginStart of 600 px, and the top margin gets an extra dp_10
     * offset.
     */
    fun getSeqLayoutParams():LayoutParams{
        val seqXPos:Float
        val seqYPos:Float
        if (seq.xPos.isEmpty()){
            //没有坐标，就用答题框的坐标来
            seqXPos = seq.answerFrameXPos.toFloatOrZero()
            seqYPos = seq.answerFrameYPos.toFloatOrZero()
        }else{
            seqXPos = seq.xPos.toFloatOrZero()
            seqYPos = seq.yPos.toFloatOrZero()
        }
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.marginStart = (seqXPos/mScalePdfAndScreen).toInt()
        layoutParams.topMargin = (seqYPos/mScalePdfAndScreen).toInt()+ context.resources.getDimension(R.dimen.dp_10).toInt()
        layoutParams.startToStart = LayoutParams.PARENT_ID
        layoutParams.topToTop = LayoutParams.PARENT_ID
        return layoutParams
    }
    /**
     * 更新答案标记显示
     */
    internal fun updateAnswerResult() {
        // Review mode uses its own rules. Otherwise the badge is hidden and is shown only for an
        // objective question that has an answer frame and a non-empty applyAnswer; judge questions
        // use the icon font.
        if (isAfter){
            //查看考后
            updateAnswerResult4CheckAfter()
            return
        }
        tv_dot_item_header?.visibility = GONE
        if (seq.hasAnswerFrame()) {
            if (seq.isObjective()){
                //客观题
                if (!TextUtils.isEmpty(seq.applyAnswer)){
                    if (seq.isJudge()){
                        tv_dot_item_header.typeface = QuestionUtils.getIconFontTypeface(context)
                        tv_dot_item_header.textSize = SizeUtils.dp2px(4f).toFloat()
                        tv_dot_item_header.paint.isFakeBoldText = true
                    }
                    tv_dot_item_header.visibility = VISIBLE
                    tv_dot_item_header.text = seq.getApplyAnswerName()
                    tv_dot_item_header.setBackgroundResource(R.drawable.shape_apply_answer)
                    // "-1" replaces the text and background just set with a "?" on the warning
                    // shape.
                    if ("-1" == seq.applyAnswer){
                        tv_dot_item_header.text = "?"
                        tv_dot_item_header.setBackgroundResource(R.drawable.shape_apply_answer_warn)
                    }
                }
            }
        }
    }

    /**
     * The badge is chosen from checkStatus: 0 shows a warning "?", 1 shows the grade and 2 depends
     * on homeworkCorrectStatus. Any other value leaves the badge as it was, and
     * listen-and-evaluate questions get an empty badge with no background.
     */
    private fun updateAnswerResult4CheckAfter() {
        val applyAnswer = tv_dot_item_header
        if (seq.isObjectiveEvaluate()){
            //听评答题
            applyAnswer.setBackgroundResource(0)
            applyAnswer.text = ""
            return
        }
        when(seq.checkStatus){
            0 -> {
                //未批改 答案检测异常
                applyAnswer.setBackgroundResource(R.drawable.shape_apply_answer_warn)
                applyAnswer.text = "?"
            }
            1 -> {
                //已批改
                applyAnswer.setBackgroundResource(if (seq.result == "1") R.drawable.shape_bg_green_80  else R.drawable.shape_bg_red_80)
                if (seq.isObjective()){
                    //客观题
                    if (seq.isJudge()){
                        applyAnswer.typeface = QuestionUtils.getIconFontTypeface(context)
                        applyAnswer.textSize = SizeUtils.dp2px(3f).toFloat()
                        applyAnswer.paint.isFakeBoldText = true
                    }
                    if (TextUtils.isEmpty(seq.applyAnswer)){
                        applyAnswer.text = "--"
                    }else{
                        applyAnswer.text = seq.getApplyAnswerName()
                    }
                }else{
                    //主观答题
                    applyAnswer.text = if (TextUtils.isEmpty(seq.scoreSource))"主观题" else seq.score
                }
            }
            // A homeworkCorrectStatus of "2" means recognition failed and shows the warning "?";
            // anything else shows a red "--".
            2 -> {
                //未批改
                if (seq.homeworkCorrectStatus == "2") {
                    //识别异常
                    applyAnswer.setBackgroundResource(R.drawable.shape_apply_answer_warn)
                    applyAnswer.text = "?"
                }else{
                    applyAnswer.setBackgroundResource(R.drawable.shape_bg_red_80)
                    applyAnswer.text = "--"
                }
            }
        }
    }

    /**
     * This does nothing unless new points are waiting. The new points are appended to the
     * server-side list and the pending list is cleared, so a repeat call resends nothing, yet each
     * upload carries every point collected so far.
     */
    fun tryUpdateAnswer(printId: String){
        if (seq.answerPointList.size>0){
            seq.answerPointList4FromServer.addAll(seq.answerPointList)
            seq.answerPointList.clear()
            QuestionUtils.debug("单题识别------->>>" + seq.seq + "【" + seq.answerPointList4FromServer.size + "】")
            val trajectoryGroupWrite = GsonUtils.toJson(
                RecognitionDotBean(
                    seq.getSeqResourcePageOrPdfPage(),
                    seq.answerPointList4FromServer
                )
            )
            // The page comes from getSeqResourcePageOrPdfPage, and the position and size always
            // come from the answer frame, not from xPos/yPos.
            recognitionSingleQuestion(
                trajectoryGroupWrite,
                printId,
                seq.questionId,
                seq.getSeqResourcePageOrPdfPage(),
                seq.answerFrameXPos,
                seq.answerFrameYPos,
                seq.answerFrameHeight,
                seq.answerFrameWidth
            )
        }
    }


    /**
     * 单题识别 上传笔迹
     * @param trajectory String
     * @param printId String
     * @param questionId String
     * @param resourcePage String
     * @param xPos String
     * @param yPos String
     * @param height String
     * @param width String
     */
    private fun recognitionSingleQuestion(
        trajectory: String,
        printId: String,
        questionId: String,
        resourcePage: String,
        xPos: String,
        yPos: String,
        height: String,
        width: String
    ) {
        // The coroutine starts on the main thread and runs the request on IO, so onSuccess and
        // onFailure update views on the main thread; any exception is caught by runCatching and
        // only logged.
        MainScope().launch {
            kotlin.runCatching {
                withContext(Dispatchers.IO){
                    val asyncDeferred = async {
                        HttpRequestManger.apiService.recognitionSingleQuestion(trajectory,printId,questionId,resourcePage,xPos,yPos,height,width)
                    }
                    asyncDeferred.await()
                }
            }.onSuccess {
                try {
                    // A reply is applied only when it names this question; a mismatched or empty
                    // result leaves applyAnswer unchanged.
                    if (seq.questionId == it.result?.questionId){
                        seq.applyAnswer = it.result!!.applyAnswer
                        updateAnswerResult()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                QuestionUtils.debug("单题识别成功--->" + it.result?.applyAnswer)
            }.onFailure {
                QuestionUtils.debug("单题识别失败--->" + it.message)
            }
        }

    }

    /**
     * The highlight appears only in review mode; in any other case the background is cleared.
     */
    fun setBg(isSelected: Boolean) {
        if (isSelected&&isAfter){
            root_item.setBackgroundResource(R.drawable.shape_bg_green_10)
        }else{
            root_item.setBackgroundResource(0)
        }
    }





}
