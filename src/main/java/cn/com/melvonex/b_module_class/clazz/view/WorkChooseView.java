/*
 * A grid that builds a WorkChooseAdapter for one question. Before binding, it marks as selected
 * the options whose values appear in the stored selected answer. It then hands the adapter the
 * finished, redo and publish flags, both answers and the same bean list, so the adapter's clicks
 * continue from those marks.
 */
package cn.com.melvonex.b_module_class.clazz.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.com.dratavo.a_common.app.widget.CustomGridView;
import cn.com.dratavo.a_common.data.clazz.BankChooseBean;
import cn.com.dratavo.a_common.data.clazz.BankQuestionBean;
import cn.com.dratavo.a_common.data.clazz.WorkTestBean;

import java.util.ArrayList;

public class WorkChooseView extends CustomGridView {

    public WorkChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initData(WorkTestBean workTestBean, boolean isRedo, BankQuestionBean questionBean, WorkChooseAdapter.OnSelectListener onSelectListener) {
        ArrayList<BankChooseBean> choose_items = questionBean.getChoose_item_list();
        String myAnswer = questionBean.getMy_selected_answer();
        //未完成、重做题或教师未发布答案时，恢复已选答案
        if (!workTestBean.isFinish() || questionBean.isRedo() || !workTestBean.isPublishAnswerStatus()) {
            if (!TextUtils.isEmpty(myAnswer)) {
                for (int i = 0; i < choose_items.size(); i++) {
                    // The match is a substring test, so "1,3" marks options 1 and 3. Nothing here
                    // clears flags, so beans that are already selected stay selected.
                    if (myAnswer.contains(choose_items.get(i).getValue() + "")) {
                        choose_items.get(i).setSelect(true);
                    }
                }
            }
        }
        // The selected answer restores the marks, while the adapter gets the question's my-answer
        // field to compute result states.
        WorkChooseAdapter adapter = new WorkChooseAdapter(getContext(), questionBean.getQues_type(), workTestBean.isFinish(), questionBean.isRedo(),
                workTestBean.isPublishAnswerStatus(), questionBean.getQues_right_answer(), questionBean.getQues_my_answer(), choose_items, onSelectListener);
        setAdapter(adapter);
    }

}
