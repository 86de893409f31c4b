/*
 * Feeds a grid of option buttons for a choice question, where type 2 means multiple choice and
 * every other type allows only one selection. getView binds each BankChooseBean to a
 * WorkChooseItemView, using a status from getChooseStatus that checks whether the option's value
 * appears in the right answer and in the submitted answer. A click flips the select flags on the
 * caller's own bean list and redraws every row. handleResult then sends the selected values to
 * OnSelectListener as one comma-joined string.
 */
package cn.com.melvonex.b_module_class.clazz.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.melvonex.b_module_class.R;
import cn.com.dratavo.a_common.app.util.StringUtils;
import cn.com.dratavo.a_common.data.clazz.BankChooseBean;

import java.util.ArrayList;

/**
 * <p>说明：选择题Adapter (单选、多选、判断题)
 * <p>
 * <p>0、可选择
 * 10、未选中
 * 11、正确
 * 12、错误
 * 13、半对
 * 20、未批改
 */
public class WorkChooseAdapter extends BaseAdapter {

    private Context context;
    private int type;
    private String rightAnswer;
    private String myAnswer;
    private boolean isFinish;           //是否已完成
    private boolean isRedo;             //是否重做题
    private boolean publishAnswerStatus;//题库教师是否发布正确答案
    private ArrayList<BankChooseBean> choose_items;

    private OnSelectListener onSelectListener;

    public WorkChooseAdapter(Context context, int type, boolean isFinish, boolean isRedo, boolean publishAnswerStatus, String rightAnswer, String myAnswer, ArrayList<BankChooseBean> choose_items, OnSelectListener onSelectListener) {
        this.context = context;
        this.isFinish = isFinish;
        this.publishAnswerStatus = publishAnswerStatus;
        this.type = type;
        this.isRedo = isRedo;
        this.rightAnswer = rightAnswer;
        this.myAnswer = myAnswer;
        this.choose_items = choose_items;
        this.onSelectListener = onSelectListener;
        // With the right answer cleared, chooseEqualsAnswer never matches it, so a finished
        // question shows the learner's options as not checked rather than right or wrong.
        if (!publishAnswerStatus) this.rightAnswer = "";//教师未发布正确答案，暂时清空
    }

    @Override
    public int getCount() {
        return choose_items.size();
    }

    @Override
    public Object getItem(int position) {
        return choose_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled convertView already carries its ViewHolder in its tag, so only new rows
        // inflate and look up the item view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bank_common_select_item, null);
            holder.chooseItemView = convertView.findViewById(R.id.itemView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BankChooseBean bean = choose_items.get(position);
        final int choose_status = getChooseStatus(bean);
        holder.chooseItemView.initData(type, bean, choose_status);
        // The listener is replaced on every bind, so the lambda captures this row's position and
        // bean rather than those from the view's earlier use.
        holder.chooseItemView.setOnItemClickListener(value -> {
            // Type 2 toggles only the tapped option. Other types clear every other option and
            // toggle the tapped one, so at most one stays selected and tapping it again deselects
            // it.
            if (type == 2) {
                bean.setSelect(!bean.isSelect());//多选题可反选
            } else {
                for (int j = 0; j < choose_items.size(); j++) {
                    if (j != position) {
                        choose_items.get(j).setSelect(false);//单选题,判断题只可选择指定
                    } else {
                        bean.setSelect(!bean.isSelect());
                    }
                }
            }
            // Rebinding all rows lets each button redraw from its bean's new select flag before
            // the result is reported.
            notifyDataSetChanged();
            handleResult();
        });
        return convertView;
    }

    //获得某个子项选择状态
    private int getChooseStatus(BankChooseBean bean) {
        //未完成或重做 返回可选择
        if (!isFinish || isRedo) {
            // Every option stays clickable here, and WorkChooseItemView shows a selected one in
            // its hover state.
            return WorkChooseItemView.STATUS_SELECTOR;
        } else {
            int choose = bean.getValue();
            // For a multiple-choice option found in both answers, the option is right only when
            // the two answer strings are equal. For example, right "1,2" and mine "1" make option
            // 1 half right.
            if (type == 2 && chooseEqualsAnswer(choose, rightAnswer) && chooseEqualsAnswer(choose, myAnswer)) {
                //多选题，该项选择和我的答案、正确答案 都匹配,再针对正确答案为全对或非全对进行判断
                return StringUtils.isNotEmpty(rightAnswer) && !rightAnswer.equals(myAnswer) ? WorkChooseItemView.STATUS_RIGHT_HALF : WorkChooseItemView.STATUS_RIGHT;
            } else {
                // Later checks override earlier ones. An option in both answers ends as right, one
                // only in my answer as wrong, and one only in the right answer also shows as
                // right. An option in my answer with no right answer ends as not checked. With
                // right "2" and mine "1", option 1 is wrong, option 2 is right and the rest are
                // not selected.
                int choose_status = WorkChooseItemView.STATUS_NOT_SELECT;
                if (chooseEqualsAnswer(choose, myAnswer)) choose_status = WorkChooseItemView.STATUS_WRONG;
                if (chooseEqualsAnswer(choose, rightAnswer)) choose_status = WorkChooseItemView.STATUS_RIGHT;
                if (chooseEqualsAnswer(choose, myAnswer) && (StringUtils.isEmpty(rightAnswer) || !publishAnswerStatus)) choose_status = WorkChooseItemView.STATUS_NO_CHECK;
                return choose_status;
            }
        }
    }

    //参数二答案中包含参数一选择，表示该选择可能是我选的、或是正确答案中的选择、同时满足表示两个答案都含有、不满足表示不含有
    private boolean chooseEqualsAnswer(int choose, String answer) {
        // A null or empty answer never matches. Otherwise this is a plain substring test on the
        // value's digits, so value 3 matches "1,3".
        if (TextUtils.isEmpty(answer)) return false;
        return answer.contains(choose + "");
    }

    //处理选择后结果
    private void handleResult() {
        // Values of selected options are joined in list order, so options 1 and 3 give "1,3".
        // StringUtils.sortAnswer is applied before reporting, and when nothing is selected an
        // empty string goes to sortAnswer.
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < choose_items.size(); i++) {
            if (choose_items.get(i).isSelect()) {
                if (temp.length() > 0) {
                    temp.append(",");
                }
                temp.append(choose_items.get(i).getValue());
            }
        }
        if (onSelectListener != null) onSelectListener.onResult(StringUtils.sortAnswer(temp.toString()));
    }

    private class ViewHolder {
        WorkChooseItemView chooseItemView;
    }

    /**
     * 选择题选择事件
     */
    public interface OnSelectListener {
        void onResult(String result);
    }
}
