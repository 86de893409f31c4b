/*
 * A card for one past attempt at a question. initData takes the attempt at index begin from the
 * question's apply list. It then fills the title with the attempt number and score, the status
 * text and good-answer badge, the attempt's answer images through WorkImageResultView, and the
 * teacher's remark. In redo mode the score and status are left out. Each setter writes or clears
 * its text in every branch, so a reused card does not keep an earlier attempt's title, status or
 * remark.
 */
package cn.com.melvonex.b_module_class.clazz.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.com.melvonex.b_module_class.R;
import cn.com.dratavo.a_common.data.clazz.BankBean;
import cn.com.dratavo.a_common.data.clazz.BankQuestionBean;

import com.blankj.utilcode.util.SpanUtils;

/**
 * <p>说明：历史作答展示
 */
public class WorkHistoryItemSBView extends ConstraintLayout {

    private TextView tv_answer_title;
    private TextView tv_good_answer;
    private TextView tv_answer_status;

    private WorkImageResultView gv_result;
    private TextView tv_remark;

    public WorkHistoryItemSBView(Context context) {
        this(context, null);
    }

    public WorkHistoryItemSBView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkHistoryItemSBView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.bank_view_item_card_history_answer, this, true);

        tv_answer_title = findViewById(R.id.tv_answer_title);
        tv_answer_status = findViewById(R.id.tv_answer_status);
        tv_good_answer = findViewById(R.id.tv_good_answer);
        gv_result = findViewById(R.id.gv_result);
        tv_remark = findViewById(R.id.tv_remark);
    }

    public void initData(BankQuestionBean questionBean, int begin) {
        int applyLength = questionBean.getApplyList().size();
        // begin must be a valid index into the apply list, or the get call throws.
        BankBean.ApplyBean applyBean = questionBean.getApplyList().get(begin);

        //答题title
        String historyTitle = "第" + (applyLength - begin) + "次作答";
        setTitle(questionBean.isRedo(), applyBean, historyTitle);
        //结果
        setMyAnswer(questionBean.isRedo(), applyBean);
        //答题结果
        gv_result.initData(questionBean, questionBean.getApplyList().get(begin).getQues_my_answer(),null);
        //评语
        setRemark(questionBean.isRedo(), applyBean);
    }

    private void setTitle(boolean isRedo, BankBean.ApplyBean applyBean, String historyTitle) {
        // In SpanUtils, a style call after an append applies to that appended segment, so only the
        // title text is bold. create() then sets the built text on the title view.
        SpanUtils tempUtil = SpanUtils.with(tv_answer_title).append(historyTitle).setBold();
        // The score part appears only outside redo mode and when a total score exists.
        if (!isRedo && !TextUtils.isEmpty(applyBean.getScore())) {
            // A checked attempt with its own score reads like " ( 8/10 分 )", with only the 8
            // highlighted. Otherwise only the total is shown, as " ( 10 分 )".
            if (applyBean.isChecked() && !TextUtils.isEmpty(applyBean.getMyScore())) {
                //批改完成需高亮显示
                tempUtil.append(" ( ");
                tempUtil.append(applyBean.getMyScore()).setForegroundColor(ContextCompat.getColor(getContext(), R.color.color_38c3a1));
                tempUtil.append("/" + applyBean.getScore() + " 分 )");
            } else {
                tempUtil.append(" ( " + applyBean.getScore() + " 分 )");
            }
            tempUtil.create();
        } else {
            // create() is needed in both branches because it is the call that writes the bold
            // title to the view.
            tempUtil.create();
        }
    }

    private void setRemark(boolean isRedo, BankBean.ApplyBean applyBean) {
        // A remark shows only when getMyCheck() is 1 and the remark text is non-empty. Otherwise
        // the view is emptied and hidden.
        if (1 == applyBean.getMyCheck() && !TextUtils.isEmpty(applyBean.getRemark())) {
            tv_remark.setText("教师评语：" + applyBean.getRemark());
            tv_remark.setVisibility(VISIBLE);
        } else {
            tv_remark.setText("");
            tv_remark.setVisibility(GONE);
        }
    }

    //答题结果显示
    private void setMyAnswer(boolean isRedo, BankBean.ApplyBean applyBean) {
        // Status appears only for a completed attempt outside redo mode. Otherwise the badge is
        // hidden and the status text is cleared.
        if (applyBean.isDone() && !isRedo) {
            //未批改
            if (applyBean.getMyCheck() == 0) {
                tv_good_answer.setVisibility(GONE);
                tv_answer_status.setText(applyBean.isChecked() ? "" : "未批改");
                tv_answer_status.setTextColor(getResources().getColor(R.color.color_aaa));
            } else {
                // For a marked attempt, the good-answer badge follows isGoodAnswer(), and the
                // status shows right or wrong in the matching colour.
                tv_good_answer.setVisibility(applyBean.isGoodAnswer() ? VISIBLE : GONE);
                tv_answer_status.setText(applyBean.isRight() ? "正确" : "错误");
                tv_answer_status.setTextColor(getResources().getColor(applyBean.isRight() ? R.color.color_item_right : R.color.color_item_wrong));
            }
        } else {
            tv_good_answer.setVisibility(GONE);
            tv_answer_status.setText("");
        }
    }
}
