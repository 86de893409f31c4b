/*
 * Shows a question answer card as a list with two row layouts: objective rows (view type 0) and
 * subjective photo/drawing rows (view type 1, question types 4 and 14). getView inflates or reuses
 * a view holder for the row's type, then binds it through handleObjective or handleSB, and both
 * share the title, status and history-expansion logic. Expand flags live on each BankQuestionBean,
 * so a click toggles the bean and calls notifyDataSetChanged, and every affected row is rebuilt
 * from bean state. User actions go to two listeners that may be null and are read when a row is
 * bound or clicked. Grid column counts are worked out once, from screen width, when the adapter is
 * built.
 */
package cn.com.melvonex.b_module_class.clazz.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.melvonex.b_module_class.R;
import cn.com.melvonex.b_module_class.clazz.util.ImagePickUtils;
import cn.com.melvonex.b_module_class.clazz.view.WorkChooseView;
import cn.com.melvonex.b_module_class.clazz.view.WorkGoodAnswerItemView;
import cn.com.melvonex.b_module_class.clazz.view.WorkHistoryItemSBView;
import cn.com.melvonex.b_module_class.clazz.view.WorkHistoryItemView;
import cn.com.melvonex.b_module_class.clazz.view.WorkImageResultView;
import cn.com.dratavo.a_common.app.util.GsonUtils;
import cn.com.dratavo.a_common.app.util.StringUtils;
import cn.com.dratavo.a_common.app.widget.CustomGridView;
import cn.com.dratavo.a_common.data.clazz.BankQuestionBean;
import cn.com.dratavo.a_common.data.clazz.ImageBeanList;
import cn.com.dratavo.a_common.data.clazz.ImageItem;
import cn.com.dratavo.a_common.data.clazz.WorkTestBean;
import cn.com.dratavo.a_common.data.clazz.config.QuestionType;
import cn.com.dratavo.a_common.ui.base.BaseActivity;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SpanUtils;

import java.util.ArrayList;

/**
 * Adapter state is a fixed question list and one WorkTestBean, and every bind reads its finish and
 * publish flags.
 */
public class WorkCardAdapter extends BaseAdapter {

    /**
     * Default only; the constructor always overwrites it with the count of answer-option cells
     * that fit the screen width.
     */
    private int numColumns = 4;

    /**
     * Default only; the constructor overwrites it with the count of image thumbnails per row in
     * both subjective image grids.
     */
    private int numColumns4Image = 4;

    private Context context;
    private WorkTestBean workTestBean;
    private boolean isClazz;
    private ArrayList<BankQuestionBean> questions;
    /**
     * Public and also set through setOnObjectiveListener; it is checked for null on each choice
     * callback, so it may be set after binding.
     */
    public OnObjectiveListener onObjectiveListener;
    /**
     * Read when a subjective row is bound, where it is passed to that row's picker adapter, and
     * again on each button click. A listener set after a row is bound reaches that row's picker
     * only on its next rebind.
     */
    public OnAddPhotoClickListener onAddPhotoClickListener;
    View view;

    /**
     * Usable width is the screen width minus 20dp padding on each side. At density 3 on a 1080px
     * screen, width = 1080 - 120 = 960, so numColumns = 960 / (144 + 48) = 5 and numColumns4Image
     * = 960 / (240 + 24) = 3. Integer division drops the remainder.
     */
    public WorkCardAdapter(BaseActivity context, ArrayList<BankQuestionBean> questions, WorkTestBean workTestBean, boolean isClazz) {
        this.context = context;
        this.questions = questions;
        this.workTestBean = workTestBean;
        this.isClazz = isClazz;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int itemWidth = SizeUtils.dp2px(48);
        int imageWidth = SizeUtils.dp2px(80);
        int interval = SizeUtils.dp2px(16);
        int intervalImage = SizeUtils.dp2px(8);
        int padding = SizeUtils.dp2px(20);

        int width = screenWidth - padding * 2;

        numColumns = width / (itemWidth + interval);
        numColumns4Image = width / (imageWidth + intervalImage);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns type 0 for a null or empty list without indexing, so get(position) is never
        // reached on an empty list.
        if (questions == null || questions.size() == 0) return 0;
        int quesType = questions.get(position).getQues_type();
        // question types 4 and 14 use the subjective (photo/draw) layout
        if (quesType == 4 || quesType == 14) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns. ListView only hands back a
        // convertView of the same type, so the tag cast in getView always finds the right holder
        // class.
        return 2;
    }


    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions == null ? null : questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The first switch creates or reuses the holder for this type, and the second binds data.
        // Only the holder that matches viewType is non-null.
        int viewType = getItemViewType(position);
        ViewHolderSMJ hSMJ = null;
        ViewHolderSB hSB = null;
        switch (viewType) {
            case 0:
                if (convertView == null) {
                    hSMJ = new ViewHolderSMJ();
                    convertView = LayoutInflater.from(context).inflate(R.layout.bank_fragment_work_detail_card_item_type_1, null);

                    hSMJ.ques_title = (TextView) convertView.findViewById(R.id.ques_title);
                    hSMJ.ques_rightanswer = (TextView) convertView.findViewById(R.id.ques_rightanswer);
                    hSMJ.ll_history_root = convertView.findViewById(R.id.ll_history_root);
                    hSMJ.ll_history = convertView.findViewById(R.id.ll_history);
                    hSMJ.tv_check_detail = convertView.findViewById(R.id.tv_check_detail);

                    hSMJ.tv_unknown = convertView.findViewById(R.id.tv_unknown);
                    hSMJ.ques_choose_gridview = (WorkChooseView) convertView.findViewById(R.id.ques_choose_gridview);
                    // Column counts are set only at inflation; a recycled view keeps the value it
                    // was given then.
                    hSMJ.ques_choose_gridview.setNumColumns(numColumns);

                    convertView.setTag(hSMJ);
                } else {
                    hSMJ = (ViewHolderSMJ) convertView.getTag();
                }
                break;
            case 1:
                if (convertView == null) {
                    hSB = new ViewHolderSB();
                    convertView = LayoutInflater.from(context).inflate(R.layout.bank_fragment_work_detail_card_item_type_4, null);

                    hSB.ll_root = convertView.findViewById(R.id.ll_root);
                    hSB.ques_title = (TextView) convertView.findViewById(R.id.ques_title);
                    hSB.ques_rightanswer = (TextView) convertView.findViewById(R.id.ques_rightanswer);
                    hSB.ll_last_answer = (LinearLayout) convertView.findViewById(R.id.ll_last_answer);
                    hSB.gv_last_answer = (WorkImageResultView) convertView.findViewById(R.id.gv_last_answer);
                    hSB.gv_last_answer.setNumColumns(numColumns4Image);
                    hSB.tv_last_remark = (TextView) convertView.findViewById(R.id.tv_last_remark);
                    hSB.add_data_root = (LinearLayout) convertView.findViewById(R.id.add_data_root);
                    hSB.add_data_tv = (TextView) convertView.findViewById(R.id.add_data_tv);
                    hSB.add_photo = (Button) convertView.findViewById(R.id.add_photo);
                    hSB.add_draw = (Button) convertView.findViewById(R.id.add_draw);
                    hSB.add_data_gv = (CustomGridView) convertView.findViewById(R.id.add_data_gv);
                    hSB.add_data_gv.setNumColumns(numColumns4Image);

                    hSB.ll_history_root = convertView.findViewById(R.id.ll_history_root);
                    hSB.ll_history = convertView.findViewById(R.id.ll_history);
                    hSB.tv_check_detail = convertView.findViewById(R.id.tv_check_detail);

                    hSB.ques_goodanswer = convertView.findViewById(R.id.ques_goodanswer);

                    hSB.ll_good_root = convertView.findViewById(R.id.ll_good_root);
                    hSB.ll_good = convertView.findViewById(R.id.ll_good);
                    hSB.tv_check_good = convertView.findViewById(R.id.tv_check_good);

                    convertView.setTag(hSB);
                } else {
                    hSB = (ViewHolderSB) convertView.getTag();
                }
                break;
        }

        // Binding runs on every call, new or recycled, so each handler must reset every view it
        // may have changed for an earlier question.
        final BankQuestionBean questionInfoBean = questions.get(position);
        switch (viewType) {
            case 0:
                handleObjective(position, hSMJ, questionInfoBean);
                break;
            case 1:
                handleSB(position, hSB, questionInfoBean);
                break;
        }
        return convertView;
    }

    /**
     * Binds an objective row: title, status, the answer-choice grid and the optional history list.
     * The choice callback captures this row's position, so the listener learns which question was
     * answered.
     */
    private void handleObjective(int position, ViewHolderSMJ holderSMJ, BankQuestionBean questionInfoBean) {
        setQuestionTitle(holderSMJ.ques_title, position, questionInfoBean, false);
        setAnswerStatus(questionInfoBean, holderSMJ.ques_rightanswer, false);
        // When QuestionType.isSupport is false the choice grid is hidden and a placeholder text
        // view is shown instead.
        holderSMJ.tv_unknown.setVisibility(QuestionType.isSupport(questionInfoBean.getQues_type()) ? View.GONE : View.VISIBLE);
        holderSMJ.ques_choose_gridview.setVisibility(QuestionType.isSupport(questionInfoBean.getQues_type()) ? View.VISIBLE : View.GONE);
        holderSMJ.ques_choose_gridview.initData(workTestBean, false, questionInfoBean, result -> {
            if (onObjectiveListener != null) {
                onObjectiveListener.onObjectiveResult(position, result);
            }
        });

        // A null apply list and an empty one both count as no history.
        boolean hasApply = questionInfoBean.getApplyList() != null && questionInfoBean.getApplyList().size() > 0;
        // History is shown only after the work is finished and at least one earlier answer exists;
        // otherwise the whole section stays hidden.
        if (!workTestBean.isFinish() || !hasApply) {
            holderSMJ.ll_history_root.setVisibility(View.GONE);
        } else {
            holderSMJ.ll_history_root.setVisibility(View.VISIBLE);
            // Clears children left by whatever question this recycled row showed before, so
            // history items never pile up.
            holderSMJ.ll_history.removeAllViews();
            // Item views are built only while expanded, so a collapsed row creates none. Each call
            // rebuilds them from the apply list by index.
            if (hasApply && questionInfoBean.isExpand()) {
                //展开
                holderSMJ.ll_history.setVisibility(View.VISIBLE);
                for (int i = 0; i < questionInfoBean.getApplyList().size(); i++) {
                    WorkHistoryItemView view = new WorkHistoryItemView(holderSMJ.ll_history.getContext());
                    view.initData(workTestBean, questionInfoBean, i);
                    holderSMJ.ll_history.addView(view);
                }
            }
            // Visibility, label and arrow are all driven by the same isExpand flag, so they cannot
            // disagree.
            holderSMJ.ll_history.setVisibility(questionInfoBean.isExpand() ? View.VISIBLE : View.GONE);
            holderSMJ.tv_check_detail.setText(questionInfoBean.isExpand() ? "收起历史答案" : "查看历史答案");
            Drawable drawable = context.getResources().getDrawable(questionInfoBean.isExpand() ?
                    R.mipmap.bank_histroy_arrow_up : R.mipmap.bank_histroy_arrow_down);
            holderSMJ.tv_check_detail.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            // The toggle is stored on the bean, not the view, and notifyDataSetChanged rebinds the
            // list, so the state survives scrolling and recycling.
            holderSMJ.tv_check_detail.setOnClickListener(v -> {
                questionInfoBean.setExpand(!questionInfoBean.isExpand());
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Binds a subjective row. A finished question that is not being redone shows the submitted
     * answer read-only; any other state shows the picker for adding photos and drawings. History
     * and good-answer sections are bound after either branch.
     */
    private void handleSB(int position, ViewHolderSB holderSB, BankQuestionBean questionInfoBean) {
        setQuestionTitle(holderSB.ques_title, position, questionInfoBean, true);
        setAnswerStatus(questionInfoBean, holderSB.ques_rightanswer, true);
        setGoodAnswerStatus(questionInfoBean, holderSB.ques_goodanswer);

        // Example: a finished work with a question marked redo still takes the editable branch, so
        // the student can answer again.
        if (workTestBean.isFinish() && !questionInfoBean.isRedo()) {
            //已完成 且不是重做状态
            holderSB.add_data_root.setVisibility(View.GONE);
            holderSB.ll_last_answer.setVisibility(View.VISIBLE);
            holderSB.gv_last_answer.initData(questionInfoBean, questionInfoBean.getQues_my_answer(), questionInfoBean.getQues_subjective_json());
            // Hidden first so a recycled row never keeps a remark from another question. It is
            // shown only when getMyCheck() is 1 and the remark is not empty.
            holderSB.tv_last_remark.setVisibility(View.GONE);
            if (questionInfoBean.getMyCheck() == 1 && !TextUtils.isEmpty(questionInfoBean.getRemark())) {
                holderSB.tv_last_remark.setText("教师评语：" + questionInfoBean.getRemark());
                holderSB.tv_last_remark.setVisibility(View.VISIBLE);
            }
        } else {
            holderSB.ll_last_answer.setVisibility(View.GONE);
            holderSB.add_data_root.setVisibility(View.VISIBLE);
            initRelativeView(position, holderSB, questionInfoBean);
            // Grey background when the bean reports a missing file, white otherwise. It is set
            // only in this editable branch.
            holderSB.ll_root.setBackgroundColor(ContextCompat.getColor(context,
                    questionInfoBean.isHasNoExistFile() ? R.color.color_f2f2f2 : R.color.white));
        }
        //处理历史答案
        handleHistoryView(holderSB, questionInfoBean);
        //处理优秀答案
        handleGoodAnswerView(holderSB, questionInfoBean);

    }

    /**
     * Same rules as the objective history block, but each entry is a WorkHistoryItemSBView, which
     * takes only the bean and the index.
     */
    private void handleHistoryView(ViewHolderSB holderSB, BankQuestionBean questionInfoBean) {
        boolean hasApply = questionInfoBean.getApplyList() != null && questionInfoBean.getApplyList().size() > 0;
        if (!workTestBean.isFinish() || !hasApply) {
            holderSB.ll_history_root.setVisibility(View.GONE);
        } else {
            holderSB.ll_history_root.setVisibility(View.VISIBLE);
            holderSB.ll_history.removeAllViews();
            if (hasApply && questionInfoBean.isExpand()) {
                //展开
                holderSB.ll_history.setVisibility(View.VISIBLE);
                for (int i = 0; i < questionInfoBean.getApplyList().size(); i++) {
                    WorkHistoryItemSBView view = new WorkHistoryItemSBView(holderSB.ll_history.getContext());
                    view.initData(questionInfoBean, i);
                    holderSB.ll_history.addView(view);
                }
            }
            holderSB.ll_history.setVisibility(questionInfoBean.isExpand() ? View.VISIBLE : View.GONE);
            holderSB.tv_check_detail.setText(questionInfoBean.isExpand() ? "收起历史答案" : "查看历史答案");
            Drawable drawable = context.getResources().getDrawable(questionInfoBean.isExpand() ?
                    R.mipmap.bank_histroy_arrow_up : R.mipmap.bank_histroy_arrow_down);
            holderSB.tv_check_detail.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            holderSB.tv_check_detail.setOnClickListener(v -> {
                questionInfoBean.setExpand(!questionInfoBean.isExpand());
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Good answers use their own isGoodExpand flag, apart from the history flag, and they are also
     * hidden while the question is being redone.
     */
    private void handleGoodAnswerView(ViewHolderSB holderSB, BankQuestionBean questionInfoBean) {
        boolean hasApply = questionInfoBean.getGoodAnswers() != null && questionInfoBean.getGoodAnswers().size() > 0;
        if (!workTestBean.isFinish() || questionInfoBean.isRedo() || !hasApply) {
            holderSB.ll_good_root.setVisibility(View.GONE);
        } else {
            holderSB.ll_good_root.setVisibility(View.VISIBLE);
            // Removes items left from a previous binding before rebuilding them from
            // getGoodAnswers by index.
            holderSB.ll_good.removeAllViews();
            if (hasApply && questionInfoBean.isGoodExpand()) {
                //展开
                holderSB.ll_good.setVisibility(View.VISIBLE);
                for (int i = 0; i < questionInfoBean.getGoodAnswers().size(); i++) {
                    WorkGoodAnswerItemView view = new WorkGoodAnswerItemView(holderSB.ll_good.getContext());
                    view.initData(questionInfoBean.getGoodAnswers().get(i), i);
                    holderSB.ll_good.addView(view);
                }
            }
            holderSB.ll_good.setVisibility(questionInfoBean.isGoodExpand() ? View.VISIBLE : View.GONE);
            holderSB.tv_check_good.setText(questionInfoBean.isGoodExpand() ? "收起优秀答案" : "查看优秀答案");
            Drawable drawable = context.getResources().getDrawable(questionInfoBean.isGoodExpand() ?
                    R.mipmap.bank_histroy_arrow_up : R.mipmap.bank_histroy_arrow_down);
            holderSB.tv_check_good.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            // Toggles only the good-answer flag and rebinds the list, leaving the history
            // section's state alone.
            holderSB.tv_check_good.setOnClickListener(v -> {
                questionInfoBean.setGoodExpand(!questionInfoBean.isGoodExpand());
                notifyDataSetChanged();
            });
        }
    }


    /**
     * Builds the editable picker for a subjective row. The bean's list is copied into a new list,
     * so the picker adapter never holds the bean's own list. A fresh
     * WorkCardUndoImagePickerAdapter is made on every bind.
     */
    private void initRelativeView(int position, final ViewHolderSB holderSB, BankQuestionBean questionInfoBean) {
        //添加作业数据列表
        ArrayList<ImageItem> dataList = new ArrayList<>();

        ArrayList<ImageItem> dataListTmp = questionInfoBean.getQues_subjective_json();
        if (dataListTmp != null && dataListTmp.size() > 0) {
            dataList.addAll(dataListTmp);
        }

        final WorkCardUndoImagePickerAdapter adapter = new WorkCardUndoImagePickerAdapter(context, dataList, position);
        holderSB.add_data_gv.setAdapter(adapter);
        adapter.setOnAddPhotoClickListener(onAddPhotoClickListener);

        // Counts existing items by type through ImagePickUtils: type 1 for photos and type 4 for
        // drawings. These counts are captured for the click handlers below.
        final int numImage = ImagePickUtils.getImageListByType(dataList, 1).size();
        final int numDraw = ImagePickUtils.getImageListByType(dataList, 4).size();

        // Three or more items of a type dim that button to half alpha. The button stays clickable,
        // and the count is passed on so the listener decides what to do.
        holderSB.add_photo.setAlpha(numImage < 3 ? 1.0f : 0.5f);
        holderSB.add_draw.setAlpha(numDraw >= 3 ? 0.5f : 1.0f);

        // The hint text depends only on whether any item of either type exists yet.
        if (dataList.size() == 0) {
            holderSB.add_data_tv.setText("点击下方照片/画板/点阵笔作为答案");
        } else {
            holderSB.add_data_tv.setText("点击下方按钮，继续添加");
        }
        holderSB.add_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddPhotoClickListener != null) {
                    onAddPhotoClickListener.clickAddPhoto(numImage, position);
                }
            }
        });
        holderSB.add_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddPhotoClickListener != null) {
                    // The picker's click position is read when the button is clicked, not when the
                    // row is bound, so it reflects the latest tap in the grid.
                    onAddPhotoClickListener.clickAddDraw(numDraw, position, adapter.getClickPosition());
                }
            }
        });
    }


    /**
     * Holds the views of an objective row, stored as the inflated view's tag for reuse.
     */
    class ViewHolderSMJ {
        private TextView ques_title;
        private TextView ques_rightanswer;
        private WorkChooseView ques_choose_gridview;

        private LinearLayout ll_history_root;
        private LinearLayout ll_history;
        private TextView tv_check_detail;

        private TextView tv_unknown;
    }

    /**
     * Holds the views of a subjective row: title and status, read-only last answer, editable
     * picker, history and good-answer sections.
     */
    class ViewHolderSB {
        private View ll_root;
        private TextView ques_title;
        private TextView ques_rightanswer;

        private LinearLayout ll_last_answer;
        private WorkImageResultView gv_last_answer;
        private TextView tv_last_remark;

        private LinearLayout add_data_root;
        private TextView add_data_tv;
        private CustomGridView add_data_gv;
        private Button add_photo;
        private Button add_draw;

        private LinearLayout ll_history_root;
        private LinearLayout ll_history;
        private TextView tv_check_detail;

        private TextView ques_goodanswer;
        private LinearLayout ll_good_root;
        private LinearLayout ll_good;
        private TextView tv_check_good;
    }

    //设置点击监听事件
    public void setOnObjectiveListener(OnObjectiveListener listener) {
        // Replaces any earlier listener; null turns off choice callbacks, because each use is
        // null-checked.
        this.onObjectiveListener = listener;
    }

    //设置添加图片监听事件
    public void setOnAddPhotoClickListener(OnAddPhotoClickListener listener) {
        this.onAddPhotoClickListener = listener;
    }

    //选择题点击事件
    public interface OnObjectiveListener {
        public void onObjectiveResult(int position, String result);//position 从0 开始
    }

    //添加答案点击事件
    public interface OnAddPhotoClickListener {
        /**
         * This adapter calls clickAddPhoto and clickAddDraw itself. The same listener is also
         * handed to each row's WorkCardUndoImagePickerAdapter.
         */
        void clickImage(int index, ArrayList<ImageItem> paths, int imgPosition, int type);

        void deleteImage(ImageItem item, ArrayList<ImageItem> paths, int index);

        void clickAddPhoto(int numImage, int index);

        void clickAddDraw(int numDraw, int index, int picPosition);
    }

    //设置标题
    private void setQuestionTitle(TextView tv_title, int postion, BankQuestionBean questionInfoBean, boolean isWork) {
        // The title is always "count.typeName". When the score is empty nothing more is added and
        // the text is applied at once.
        SpanUtils spanUtils = SpanUtils.with(tv_title);
        spanUtils.append(questionInfoBean.getQues_cur_count_str() + ".").append(QuestionType.getTypeName(questionInfoBean.getQues_type_new()));
        if(StringUtils.isEmpty(questionInfoBean.getScore())) {
            spanUtils.create();
            return;
        }
        // The earned score is shown only if all of these hold: work finished, question checked,
        // not being redone, submitted when in class mode, my score present, and either answers
        // published or the row is subjective. Example: my score "3" with score "5" gives " ( 3/5 分
        // )", with the 3 in green.
        if (workTestBean.isFinish() && questionInfoBean.isCheck()
                && !questionInfoBean.isRedo() && (!isClazz || questionInfoBean.isSubmited())
                && !StringUtils.isEmpty(questionInfoBean.getMyScore())
                && (workTestBean.isPublishAnswerStatus() || isWork)) {  //已完成的显“( 我的分数/总分 )”，若课堂作业，需要已提交
            spanUtils.append(" ( ").setForegroundColor(ContextCompat.getColor(context, R.color.color_666));
            spanUtils.append(questionInfoBean.getMyScore()).setForegroundColor(ContextCompat.getColor(context, R.color.color_3eb296));
            spanUtils.append("/" + questionInfoBean.getScore()+ " 分 )").setForegroundColor(ContextCompat.getColor(context, R.color.color_666));
        } else {
            // Fallback shows only the full score, e.g. " ( 5 分 )", in grey.
            spanUtils.append(" ( " + questionInfoBean.getScore() + " 分 )");
            spanUtils.setForegroundColor(ContextCompat.getColor(context, R.color.color_666));
        }
        spanUtils.create();
    }

    //设置答题状态
    private void setAnswerStatus(BankQuestionBean questionInfoBean, TextView tv_ques_rightanswer, boolean isSBGY) {
        // No status of any kind is shown before the work is finished.
        if (!workTestBean.isFinish()) {
            tv_ques_rightanswer.setVisibility(View.GONE);
            return;
        }

        tv_ques_rightanswer.setVisibility(View.VISIBLE);

        SpanUtils answerStatus = SpanUtils.with(tv_ques_rightanswer);

        // Redo overrides every other status, for both row types.
        if (questionInfoBean.isRedo()) {
            answerStatus.append("待重做")
                    .setForegroundColor(context.getResources().getColor(R.color.color_fff9b176));
            answerStatus.create();
            return;
        }

        // Subjective path. An unchecked question shows the "awaiting grading" label only when
        // getSubmit() is 1; otherwise it appends an empty string, leaving blank text.
        if (isSBGY) {
            //速标 or 课堂的速标
            String ques_status = "";
            if (!questionInfoBean.isCheck()) {
                ques_status = questionInfoBean.getSubmit() == 1 ? "待批改" : ques_status;
                answerStatus.append(ques_status).setForegroundColor(context.getResources().getColor(R.color.color_aaa));
                answerStatus.create();
                return;
            } else {
                // A checked question in class mode that has a score ends with blank status text,
                // because create() runs with nothing appended.
                if (isClazz && StringUtils.isNotEmpty(questionInfoBean.getScore())) {
                    //课堂已批改
                    answerStatus.create();
                    return;
                }
            }

            if (isClazz) {
                // In class mode an answer containing "http" is treated as a JSON array of images
                // and wrapped into an object for parsing. For example "[{...}]" becomes
                // {"imageList":[{...}]}.
                if (StringUtils.isNotEmpty(questionInfoBean.getQues_my_answer()) && questionInfoBean.getQues_my_answer().contains("http")) {
                    ImageBeanList imageBeanList = GsonUtils.INSTANCE.jsonToBean("{\"imageList\":" + questionInfoBean.getQues_my_answer() + "}", ImageBeanList.class);
                    // Only a parsed, non-empty image list whose raw answer also contains
                    // "trajectoryUrl" falls through to the right/wrong label; any other answer
                    // leaves blank status.
                    if (imageBeanList == null || imageBeanList.getImageList().size() == 0 || !questionInfoBean.getQues_my_answer().contains("trajectoryUrl")) {
                        //没有手写板
                        answerStatus.create();
                        return;
                    }
                } else {
                    // Without an http answer, class mode needs a non-empty subjective list to fall
                    // through to right/wrong; otherwise the status is left blank.
                    if (questionInfoBean.getQues_subjective_json() == null || questionInfoBean.getQues_subjective_json().size() == 0) {
                        //没有手写板
                        answerStatus.create();
                        return;
                    }
                }
            }
        } else {
            //客观 or 课堂的客观题
            String ques_status = "";
            // Objective path. Outside class mode, or once submitted, the checks go in order:
            // unanswered, answers not yet published, then no right answer (awaiting grading). Any
            // other case falls through to right/wrong.
            if (!isClazz || questionInfoBean.isSubmited()) {
                if (!questionInfoBean.isDone() || StringUtils.isEmpty(questionInfoBean.getQues_my_answer())) {
                    ques_status = "未作答";
                    answerStatus.append(ques_status).setForegroundColor(context.getResources().getColor(R.color.color_aaa));
                    answerStatus.create();
                    return;
                } else {
                    if (!workTestBean.isPublishAnswerStatus()) {
                        ques_status = "待公布答案";
                        answerStatus.append(ques_status).setForegroundColor(context.getResources().getColor(R.color.color_aaa));
                        answerStatus.create();
                        return;
                    } else {
                        if (TextUtils.isEmpty(questionInfoBean.getQues_right_answer())) {
                            ques_status = "待批改";
                            answerStatus.append(ques_status).setForegroundColor(context.getResources().getColor(R.color.color_aaa));
                            answerStatus.create();
                            return;
                        }
                    }
                }
            } else {
                // Class mode with an unsubmitted question shows the "not submitted" label and
                // stops.
                ques_status = "未提交";
                answerStatus.append(ques_status).setForegroundColor(context.getResources().getColor(R.color.color_aaa));
                answerStatus.create();
                return;
            }
        }

        // Reached only when no earlier branch returned. The label and its color both come from
        // isRight.
        answerStatus.append(questionInfoBean.isRight() ? "正确" : "错误")
                .setForegroundColor(context.getResources().getColor(questionInfoBean.isRight() ?
                        R.color.color_item_right : R.color.color_item_wrong));
        answerStatus.create();
    }

    //设置优秀答案状态
    private void setGoodAnswerStatus(BankQuestionBean questionInfoBean, TextView tv_good_status) {
        // The good-answer badge appears only when the work is finished, the question is not being
        // redone, and the bean is marked as a good answer.
        if(!workTestBean.isFinish() || questionInfoBean.isRedo()) {
            tv_good_status.setVisibility(View.GONE);
        } else {
            tv_good_status.setVisibility(questionInfoBean.isGoodAnswer() ? View.VISIBLE : View.GONE);
        }
    }

}
