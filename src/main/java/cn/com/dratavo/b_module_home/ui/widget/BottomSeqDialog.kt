/*
 * Shows the analysis of one homework question in a full-width dialog pinned to the bottom of the
 * screen, with buttons to step to the previous or next question in the same list.
 * onActivityCreated styles the window and reads the serialized bean and starting question from the
 * arguments. showPopupWindow copies the bean's question list and hands off to updateSeqUI.
 * updateSeqUI redraws the whole view every time the current question changes: it broadcasts the
 * question, finds its neighbours, rebinds every click listener and redraws the answer area. It
 * reads requireView(), so it may only run once the view exists.
 */
package cn.com.dratavo.b_module_home.ui.widget

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import cn.com.dratavo.a_common.app.event.LiveBus
import cn.com.dratavo.a_common.app.util.QuestionUtils
import cn.com.dratavo.a_common.app.util.TempLogUtil
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.HomeworkDetailBean
import cn.com.dratavo.a_common.data.model.bean.homeworkdetail.Seq
import cn.com.dratavo.b_module_home.R
import cn.com.dratavo.b_module_home.ui.HomeworkSingleDetailActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SpanUtils

import kotlinx.android.synthetic.main.view_pop_dot_bottom.view.*

import me.hgj.jetpackmvvm.ext.view.setOnClickListenerNoRepeat

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter

/**
 * 作业详情页面中分析弹窗
 *
 */

class BottomSeqDialog: DialogFragment() {
    /**
     * Current question; set in showPopupWindow before the first render, then replaced by the
     * previous/next buttons.
     */
    private lateinit var seq: Seq

    /**
     * Copy of the bean's question list, searched by unique key to find the current question's
     * neighbours.
     */
    private val seqList = mutableListOf<Seq>()
    private var preSeq: Seq? = null
    private lateinit var homeworkDetailBean: HomeworkDetailBean
    private var nextSeq: Seq? = null
    /**
     * Position of seq in seqList, or -1 when no entry has a matching unique key.
     */
    private var seqIndex = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The title has to be dropped here, before the content view is attached.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.view_pop_dot_bottom,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        TempLogUtil.debug("onActivityCreated()")
        // The window spans the full width, wraps its content height and sits at the bottom;
        // assigning attributes back at the end applies these changes.
        dialog?.window?.run {
            setBackgroundDrawable(BitmapDrawable())//设置背景
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            val params: WindowManager.LayoutParams = attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT//宽度填充屏幕
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT//高度填充内容
            attributes.gravity = Gravity.BOTTOM
            attributes = params
        }

        // Without arguments nothing is rendered. Both keys must be present, because casting a
        // missing value to these non-null types throws.
        arguments?.let {
            val hwDetailBean = it.getSerializable("homeworkDetailBean") as HomeworkDetailBean
            val s = it.getSerializable("seq") as Seq
            showPopupWindow(hwDetailBean, s)
        }

    }

    private fun showPopupWindow(
        hwDetailBean: HomeworkDetailBean,
        s: Seq
    ) {
        homeworkDetailBean = hwDetailBean
        seq = s
        /** 试题列表 */
        seqList.clear()
        seqList.addAll(hwDetailBean.seqList)
        updateSeqUI()
        // Closing the dialog also dismisses the fragment.
        dialog?.setOnDismissListener {
            dismiss()
        }
    }

    private fun updateSeqUI() {

        // Posted on every render, so listeners follow each question the user steps to.
        LiveBus.get().postEvent("homework_detail_click_header_seq", seq)

        // Reset first so neighbours from the previous question never carry over. If several
        // entries match, the loop keeps the last one.
        seqIndex = -1
        preSeq = null
        nextSeq = null
        seqList.forEachIndexed { i, it ->
            if (seq.getSeqUniqueKey() == it.getSeqUniqueKey()) {
                seqIndex = i
            }
        }
        // With three questions, index 0 gives no previous and list[1] as next, while index 2 gives
        // list[1] as previous and no next. With -1 there is no previous, but a non-empty list
        // still yields list[0] as next.
        if (seqIndex > 0) {
            preSeq = seqList[seqIndex - 1]
        }
        if (seqIndex < seqList.size - 1) {
            nextSeq = seqList[seqIndex + 1]
        }

        // A missing neighbour disables its button and dims it with the 50 colour variant.
        requireView().tv_pre.isEnabled = preSeq != null
        requireView().tv_next.isEnabled = nextSeq != null

        requireView().tv_pre.setTextColor(ContextCompat.getColor(requireContext(), if (requireView().tv_pre.isEnabled) R.color.color_38C3A1 else R.color.color_38C3A1_50))
        requireView().tv_next.setTextColor(ContextCompat.getColor(requireContext(), if (requireView().tv_next.isEnabled) R.color.color_38C3A1 else R.color.color_38C3A1_50))

        // Listeners are replaced on every render; a click swaps seq and calls updateSeqUI again.
        requireView().tv_pre.setOnClickListenerNoRepeat {
            preSeq?.let {
                seq = preSeq!!
                updateSeqUI()
            }
        }
        requireView().tv_next.setOnClickListenerNoRepeat {
            nextSeq?.let {
                seq = nextSeq!!
                updateSeqUI()
            }
        }

        //题号
        requireView().tv_title.text = "题号：${seq.questionNumber}"

        // The play icon appears only when microlectureArea exists; the URL is read from the
        // current seq when clicked.
        if (seq.microlectureArea != null) {
            requireView().iv_wei_play.visibility = View.VISIBLE
            requireView().iv_wei_play.setOnClickListenerNoRepeat {
                val microlectureArea = seq.microlectureArea!!
                var url = microlectureArea.microlectureUrl
                ARouter.getInstance().build("/mine/WeiPlayActivity")
                    .withString("url", url).navigation()
            }
        } else {
            requireView().iv_wei_play.visibility = View.GONE
        }

        // Both answer areas are hidden first, and then only the one matching the question type is
        // shown.
        requireView().tv_answer_objective.visibility = View.GONE
        requireView().ll_answer_subjective.visibility = View.GONE

        if (seq.isObjective()) {
            requireView().tv_answer_objective.visibility = View.VISIBLE
            // A result of "1" uses the first colour and anything else the second; an applyAnswer
            // of "-1" overrides both.
            var color: Int = if (seq.result == "1") R.color.color_38C3A1 else R.color.color_F47474
            if ("-1" == seq.applyAnswer) {  //没做题
                color = R.color.color_FFFFBB6C
            }

            // Falls back to 16 px when there is no context.
            val dimensionSize = (context?.resources?.getDimension(R.dimen.dp_18)
                ?.toInt()
                ?: 16)
            requireView().tv_answer_objective.typeface =
                context?.let { QuestionUtils.getIconFontTypeface(it) }
            // The user's answer and the spacer are added only when its name is non-empty;
            // otherwise just the correct answer shows.
            SpanUtils.with(requireView().tv_answer_objective).run {
                if (!TextUtils.isEmpty(seq.getApplyAnswerName())) {
                    append("我的答案：").append(seq.getApplyAnswerName())
                        .setFontSize(dimensionSize)
                        .setBold().setForegroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                color
                            )
                        )
                    append("           ")
                }
                append("正确答案：").append(seq.getRightAnswerName())
                    .setFontSize(dimensionSize)
                    .setBold()
                    .setForegroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_38C3A1
                        )
                    ).setBold()
                create()
            }
        } else {
            requireView().tv_answer_subjective_label.visibility = View.VISIBLE
            requireView().ll_answer_subjective.visibility = View.VISIBLE
            // The emptiness check is on answer, but the shown text is the HTML of
            // getRightAnswerName(), with images fetched over HTTP.
            if (TextUtils.isEmpty(seq.answer)) {
                requireView().tv_answer_subjective.setText("无")
            } else {
                requireView().tv_answer_subjective.setHtml(
                    seq.getRightAnswerName(),
                    HtmlHttpImageGetter(requireView().tv_answer_subjective)
                )
            }
            // Only evaluation "1" (excellent) or "0" (typical error) shows the badge; any other
            // value hides it.
            if (seq.evaluation == "1" || seq.evaluation == "0") {
                requireView().ll_answer_evaluation.visibility = View.VISIBLE
                val isRight = seq.evaluation == "1"
                requireView().tv_answer_evaluation.text =
                    if (isRight) "优秀答案" else "典型错误"
                val iconDrawableRes =
                    if (isRight) R.mipmap.ic_wall_item_right else R.mipmap.ic_wall_item_wrong

                val colorRes = if (isRight) R.color.color_38C3A1 else R.color.color_F47474
                requireView().tv_answer_evaluation.setTextColor(ContextCompat.getColor(requireContext(), colorRes))

                val drawable = ContextCompat.getDrawable(requireContext(), iconDrawableRes)
                drawable?.run {
                    // setCompoundDrawables draws nothing without bounds, so the drawable is sized
                    // to its minimum dimensions.
                    setBounds(0, 0, minimumWidth, minimumHeight)
                    requireView().tv_answer_evaluation.setCompoundDrawables(this, null, null, null)
                }
            } else {
                requireView().ll_answer_evaluation.visibility = View.GONE
            }
        }

        //详细分析
        requireView().tv_detail.setOnClickListener {
            // Builds two parallel lists with one entry per question. A sub-question adds its
            // parentQuestionId and its own id, and a top-level one adds its own id and "". For
            // example, [A, B with parent P] gives [A, P] and ["", B].
            val parentIdList = arrayListOf<String>()
            val idList = arrayListOf<String>()
            // Holds the last index whose questionId matches the current question, or -1 if none
            // match; it is passed on as the starting position.
            var selectIndex = -1
            homeworkDetailBean.seqList.forEachIndexed { i, sq ->
                if (sq.questionId == seq.questionId) {
                    selectIndex = i
                }
                if (!TextUtils.isEmpty(sq.parentQuestionId)) {
                    parentIdList.add(sq.parentQuestionId)
                    idList.add(sq.questionId)
                } else {
                    parentIdList.add(sq.questionId)
                    idList.add("")
                }
            }

            // The activity is launched only while a context is attached.
            context?.run {
                HomeworkSingleDetailActivity.launch(
                    this,
                    homeworkDetailBean.testId,
                    homeworkDetailBean.seqList,
                    parentIdList,
                    idList,
                    selectIndex
                )
            }
        }
    }

}
