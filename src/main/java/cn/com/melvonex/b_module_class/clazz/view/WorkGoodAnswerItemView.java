/*
 * A card for one good answer. Its title is built from the user name, with the group name in front
 * when the answer has a group, plus a 1-based index. The answer's images are filled into the
 * WorkGoodAnswerImageResultView below the title.
 */
package cn.com.melvonex.b_module_class.clazz.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.com.melvonex.b_module_class.R;
import cn.com.dratavo.a_common.data.clazz.BankQuestionGoodAnswerBean;

public class WorkGoodAnswerItemView extends ConstraintLayout {

    private TextView tv_answer_title;
    private WorkGoodAnswerImageResultView gv_result;

    public WorkGoodAnswerItemView(Context context) {
        this(context, null);
    }

    public WorkGoodAnswerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkGoodAnswerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this layout lets the following findViewById calls find the title and grid.
        LayoutInflater.from(context).inflate(R.layout.bank_view_item_card_good_answer, this, true);

        tv_answer_title = findViewById(R.id.tv_answer_title);
        gv_result = findViewById(R.id.gv_result);
    }

    public void initData(BankQuestionGoodAnswerBean questionBean, int begin) {
        //优秀答案title
        if (TextUtils.isEmpty(questionBean.getGroupId())||"null".equalsIgnoreCase(questionBean.getGroupId())) {
            // begin counts from zero, so begin 0 shows index 1.
            tv_answer_title.setText(questionBean.getUserName() + " - 优秀答案" + (begin + 1));
        } else {
            tv_answer_title.setText(questionBean.getGroupName()+"-"+questionBean.getUserName() + " - 优秀答案" + (begin + 1));
        }
        //优秀答案结果
        gv_result.initData(questionBean);
    }
}
