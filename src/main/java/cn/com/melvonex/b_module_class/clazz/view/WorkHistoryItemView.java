/*
 * Shows one answer attempt of a question as a card row: a title with the attempt number and an
 * optional score, a status label, the learner's answer and, when allowed, the standard answer. The
 * constructor inflates the layout and records the original typeface and pixel text size of both
 * answer views. initData then either styles both answer views for question type 3 (icon font at
 * 15dp, fake bold) or restores those recorded defaults. It then calls setTitle and setStatus
 * before filling in the answer texts. Because the styling is reset on every call, the same
 * instance can be filled again for a different question.
 */
package cn.com.melvonex.b_module_class.clazz.view;

import android.content.Context;
import android.text.TextUtils;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.com.melvonex.b_module_class.R;
import cn.com.melvonex.b_module_class.clazz.util.TypeFaceUtil;
import cn.com.melvonex.b_module_class.clazz.util.WorkStringUtils;
import cn.com.dratavo.a_common.data.clazz.BankBean;
import cn.com.dratavo.a_common.data.clazz.BankQuestionBean;
import cn.com.dratavo.a_common.data.clazz.WorkTestBean;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SpanUtils;

public class WorkHistoryItemView extends ConstraintLayout {
    private TextView tv_answer_title;
    private TextView tv_answer_status;
    private TextView tv_right_answer;
    private TextView tv_my_answer;
    private TextView tv_right_answer_label;
    private View divider;
    /**
     * Captured once in the constructor so initData can undo the icon font and 15dp size after a
     * type-3 question has been shown in this view.
     */
    private Typeface defaultRightTypeface;
    private Typeface defaultMyTypeface;
    private float defaultRightTextSize;
    private float defaultMyTextSize;

    public WorkHistoryItemView(Context context) {
        this(context, null);
    }

    public WorkHistoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkHistoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated children sit directly under this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.bank_view_item_card_redo_sc_mc, this, true);
        tv_answer_title = findViewById(R.id.tv_answer_title);
        tv_answer_status = findViewById(R.id.tv_answer_status);
        tv_right_answer = findViewById(R.id.tv_right_answer);
        tv_right_answer_label = findViewById(R.id.tv_right_answer_label);
        tv_my_answer = findViewById(R.id.tv_my_answer);
        divider = findViewById(R.id.divider);
        defaultRightTypeface = tv_right_answer.getTypeface();
        defaultMyTypeface = tv_my_answer.getTypeface();
        defaultRightTextSize = tv_right_answer.getTextSize();
        defaultMyTextSize = tv_my_answer.getTextSize();
    }


    /**
     * position must be a valid index into the question's apply list. The attempt number shown is
     * count - position, so with three attempts position 0 is titled as attempt 3 and position 2 as
     * attempt 1.
     */
    public void initData(WorkTestBean work, BankQuestionBean questionBean, int position) {
        int count = questionBean.getApplyList().size();

        BankBean.ApplyBean applyBean = questionBean.getApplyList().get(position);

        boolean isSpecial = questionBean.getQues_type() == 3;

        //题型3   处理字体格式
        if (isSpecial) {
            //字体改成 进行字体图标转换
            tv_right_answer.setTypeface(TypeFaceUtil.getIconFontTypeface(getContext()));
            // The dp2px result is in pixels, so it is applied with the pixel unit.
            tv_right_answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(15));
            tv_my_answer.setTypeface(TypeFaceUtil.getIconFontTypeface(getContext()));
            tv_my_answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(15));
        } else {
            tv_right_answer.setTypeface(defaultRightTypeface);
            tv_right_answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultRightTextSize);
            tv_my_answer.setTypeface(defaultMyTypeface);
            tv_my_answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultMyTextSize);
            // Fake bold lives on each view's Paint, so it is cleared here; the type-3 check at the
            // end of this method turns it back on.
            tv_my_answer.getPaint().setFakeBoldText(false);
            tv_right_answer.getPaint().setFakeBoldText(false);
        }

        setTitle(work, questionBean.isRedo(), applyBean, "第" + (count - position) + "次作答");

        // setStatus also colours tv_my_answer when the attempt has been checked, and this branch
        // does not reset that colour.
        setStatus(work, questionBean, applyBean);

        // When the attempt is not done, tv_my_answer is cleared.
        if (applyBean.isDone()) {
            //我的答案
            String myAnswer = applyBean.getQues_my_answer();
            tv_my_answer.setText(WorkStringUtils.convertAnswers(myAnswer, isSpecial));
        } else {
            tv_my_answer.setText("");
        }

        // This is the same test as in setStatus: the standard answer is shown only for a non-redo
        // question whose work has its answers published.
        if (!questionBean.isRedo() && work.isPublishAnswerStatus()) {

            //标准答案
            tv_right_answer_label.setVisibility(View.VISIBLE);
            tv_right_answer.setVisibility(View.VISIBLE);
            tv_right_answer.setText(WorkStringUtils.convertAnswers(applyBean.getQues_right_answer(), isSpecial));
        } else {
            tv_right_answer_label.setVisibility(View.GONE);
            tv_right_answer.setVisibility(View.GONE);
            // With no standard answer shown, the learner's answer gets the neutral colour, because
            // setStatus leaves that colour untouched on this path.
            tv_my_answer.setTextColor(getResources().getColor(R.color.color_333));
        }

        if (isSpecial) {
            // Fake bold is set on the shared Paint and is turned off above for other question
            // types.
            tv_my_answer.getPaint().setFakeBoldText(true);//  字体加粗
            tv_right_answer.getPaint().setFakeBoldText(true);
        }

        // INVISIBLE rather than GONE keeps the divider's space; only the last item, at index count
        // - 1, hides it.
        divider.setVisibility(position == count - 1 ? INVISIBLE : VISIBLE);
    }

    /**
     * 显示答题状态
     */
    private void setStatus(WorkTestBean work, BankQuestionBean questionBean, BankBean.ApplyBean applyBean) {
        // Outside a non-redo, published work the status is blanked. Otherwise an undone attempt
        // reads as unanswered, and a done but unchecked one reads as unreviewed in grey. A checked
        // attempt reads as right or wrong, with the matching colour on both the status and the
        // learner's answer.
        if (!questionBean.isRedo() && work.isPublishAnswerStatus()) {
            //是否已作答  如果没作答显示：未作答

            if (!applyBean.isDone()) {
                tv_answer_status.setText("未作答");
            } else {
                // 是否已批改  如果未批改显示：未批改
                if (!applyBean.isChecked()) {
                    tv_answer_status.setText("未批改");
                    tv_answer_status.setTextColor(getResources().getColor(R.color.color_999999));
                    tv_my_answer.setTextColor(getResources().getColor(R.color.color_333));
                } else {
                    tv_answer_status.setText(applyBean.isRight() ? "正确" : "错误");
                    tv_answer_status.setTextColor(getResources().getColor(applyBean.isRight() ? R.color.color_item_right : R.color.color_item_wrong));
                    //我的答案
                    tv_my_answer.setTextColor(getResources().getColor(applyBean.isRight() ? R.color.color_item_right : R.color.color_item_wrong));
                }
            }
        } else {
            tv_answer_status.setText("");
        }

    }

    /**
     * SpanUtils is bound to tv_answer_title, and create() on either branch applies the built spans
     * to that view. A score suffix is added only for a non-redo attempt with a non-empty score.
     * The coloured own score is added only when the right answer and own score are non-empty and
     * answers are published. For example, an own score of 3 out of 5 appends " ( 3/5 分 )" after
     * the attempt text.
     */
    private void setTitle(WorkTestBean work, boolean isRedo, BankBean.ApplyBean applyBean, String content) {
        //作答成绩
        SpanUtils spanUtils = SpanUtils.with(tv_answer_title);
        spanUtils.append(content).setBold();
        if (!isRedo && !TextUtils.isEmpty(applyBean.getScore())) {
            if (!TextUtils.isEmpty(applyBean.getQues_right_answer()) && !TextUtils.isEmpty(applyBean.getMyScore()) && work.isPublishAnswerStatus()) {
                spanUtils.append(" ( ");
                spanUtils.append(applyBean.getMyScore()).setForegroundColor(ContextCompat.getColor(getContext(), R.color.color_38c3a1));
                spanUtils.append("/" + applyBean.getScore() + " 分 )");
            } else {
                spanUtils.append(" ( " + applyBean.getScore() + " 分 )");
            }
            spanUtils.create();
        } else {
            spanUtils.create();
        }
    }
}
