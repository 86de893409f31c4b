/*
 * Holds one question-bank question for a multi-type list and adds derived values to the stored
 * fields. getItemType sorts questions into two view types by ques_type.
 * set_Extend_Choose_item_list rebuilds the learner's selection from the option list and updates
 * done and my_selected_answer together. getMy_selected_answer fills the same cache lazily while it
 * is still null, so for types 1, 2 and 3 the option list must be set before either is used. Two
 * list getters replace null with an empty stored list, and the count and type getters fall back to
 * other fields when their preferred field is unset.
 */
package cn.com.dratavo.a_common.data.clazz;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 题库题目实体类
 */
public class BankQuestionBean implements Serializable, MultiItemEntity {

    /**
     * 当前题目的数量
     */
    private int ques_cur_count;
    private String ques_id;
    private String ques_rate;
    /**
     * Drives getItemType, the selection helpers and the fallback in getQues_type_new; this class
     * gives it no setter.
     */
    private int ques_type;
    private String ques_content;
    private String ques_explain;
    private ArrayList<BankChooseBean> choose_item_list;
    private String ques_right_answer;
    private String ques_my_answer;
    /**
     * Cached selection string: null means not yet computed, while "" means computed with nothing
     * selected.
     */
    private String my_selected_answer;
    /**
     * Entries here are ImageItem objects, not the Strings of BankBean; the getter creates an empty
     * list on first read when null.
     */
    private ArrayList<ImageItem> ques_subjective_json;
    /**
     * done and right are int flags; isDone and isRight are true only for exactly 1.
     */
    private int done;
    private int right;
    private String mustAnswer;
    private String ques_right_answer_name;

    public int getLocalPosition() {
        return localPosition;
    }

    public void setLocalPosition(int localPosition) {
        this.localPosition = localPosition;
    }

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private int localPosition;
    private int questionType;
    //试题解析
    private String analyse;
    private int submit;
    private String score;
    private String myScore;
    private int myCheck;
    private String ques_check;
    //备注
    private String remark;
    private String audioRemarkUrl;
    private float audioRemarkTime;
    /**
     * Text form of the current count; getQues_cur_count_str prefers it and falls back to
     * ques_cur_count.
     */
    private String ques_cur_count_new;
    /**
     * Alternate type value; getQues_type_new treats 0 as unset.
     */
    private int ques_type_new;
    //重做
    private String redo;
    //申请列表
    private ArrayList<BankBean.ApplyBean> applyList;

    /**
     * No lazy creation here, so getGoodAnswers can return null.
     */
    private List<BankQuestionGoodAnswerBean> goodAnswers;

    //黑板数据
    private String drawBoardTrackJson;

    /**
     * isExpand and isGoodExpand are view state with setters; toString leaves them out.
     */
    private boolean isExpand;
    private String courseId;
    private boolean isGoodExpand;

    /**
     * Returns 0 for ques_type 1, 2 or 3 and 1 for any other value, including 0 and negatives.
     * Under the MultiItemEntity contract of BaseRecyclerViewAdapterHelper, an adapter uses this
     * number to pick the layout, so changing the mapping changes which layout each question gets.
     */
    @Override
    public int getItemType() {
        if (ques_type == 1 || ques_type == 2 || ques_type == 3){
            return 0;
        }
        return 1;
    }

    public boolean isDone() {
        return 1 == done;
    }

    public boolean isRight() {
        return 1 == right;
    }

    public boolean isCheck() {
        return 1 == myCheck;
    }

    /**
     * True only when redo is the string "0"; null, "1" or any other text gives false, and
     * TextUtils.equals does not throw on null.
     */
    public boolean isRedo() {
        return TextUtils.equals("0" ,redo);
    }

    /**
     * An int here, unlike the String in BankBean.ApplyBean; isGoodAnswer is true only for 1.
     */
    private int goodAnswer;
    public boolean isSubmited() {

        return submit == 1;
    }

    public boolean isGoodAnswer() {
        return goodAnswer == 1;
    }

    /**
     * Defaults to false; this class only stores it through its accessors.
     */
    private boolean hasNoExistFile;

    public boolean isHasNoExistFile() {
        return hasNoExistFile;
    }

    public void setHasNoExistFile(boolean hasNoExistFile) {
        this.hasNoExistFile = hasNoExistFile;
    }

    public int getQues_cur_count() {
        return ques_cur_count;
    }

    /**
     * Prefers ques_type_new, but returns ques_type when ques_type_new is 0 and ques_type is
     * positive. For example, new 0 with type 2 gives 2, new 0 with type 0 gives 0, and a non-zero
     * new value such as 4 is returned even when ques_type differs.
     */
    public int getQues_type_new() {
        if (ques_type_new == 0 && ques_type > 0){
            return ques_type;
        }
        return ques_type_new;
    }

    /**
     * Returns ques_cur_count_new unless it is null or empty while ques_cur_count is positive, in
     * which case it returns the count as text: "" with a count of 5 gives "5". With a count of 0
     * or less the raw string comes back, which can be null.
     */
    public String getQues_cur_count_str() {
        if ((TextUtils.isEmpty(ques_cur_count_new)) && (ques_cur_count > 0)){
            return ques_cur_count + "";
        }
        return ques_cur_count_new;
    }

    public String getQues_id() {
        return ques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public String getQues_rate() {
        return ques_rate;
    }

    public void setQues_rate(String ques_rate) {
        this.ques_rate = ques_rate;
    }

    public int getQues_type() {
        return ques_type;
    }

    public String getQues_content() {
        return ques_content;
    }

    public void setQues_content(String ques_content) {
        this.ques_content = ques_content;
    }

    public String getQues_explain() {
        return ques_explain;
    }

    public void setQues_explain(String ques_explain) {
        this.ques_explain = ques_explain;
    }

    /**
     * Creates and stores an empty list when null, so callers can add to the result, and changes to
     * it change this bean. The private selection helpers read the field directly and do not go
     * through this getter.
     */
    public ArrayList<BankChooseBean> getChoose_item_list() {
        if (choose_item_list == null){
            choose_item_list = new ArrayList<>();
        }
        return choose_item_list;
    }

    public void setChoose_item_list(ArrayList<BankChooseBean> choose_item_list) {
        this.choose_item_list = choose_item_list;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    /**
     * Replaces the options, then derives the selection: a non-empty result sets done to 1 and
     * caches the string; otherwise done becomes 0 and the cache becomes "". For ques_type 1, 2 or
     * 3 the list must not be null, because the helpers iterate it directly. For any other type the
     * result is "", so done is reset to 0.
     */
    public void set_Extend_Choose_item_list(ArrayList<BankChooseBean> choose_item_list) {
        this.choose_item_list = choose_item_list;
        /*遍历判断是不是 已经做了*/
        String select = getSelectBeanValue();
        if (!TextUtils.isEmpty(select)){
            setDone(1);
            setMy_selected_answer(select+"");
        }else {
            setDone(0);
            setMy_selected_answer("");
        }
    }

    /**
     * Dispatches on ques_type: 1 and 3 take a single selected option, 2 joins all selected
     * options, and every other type yields "".
     */
    private String getSelectBeanValue() {

        if (getQues_type() ==  1 || getQues_type() == 3) {
            return getJUDEGAndSCSelectBeanValue();
        } else if (getQues_type() == 2){
            return getMCSelectBeanValue();
        }

        return "";
    }

    /**
     * Appends each selected value followed by a comma, then cuts the last comma: selected values A
     * and C build "A,C," and return "A,C". With nothing selected the empty builder gives "".
     */
    private String getMCSelectBeanValue() {
        StringBuilder s = new StringBuilder();

        for (BankChooseBean bean :choose_item_list){
           if (bean.isSelect()){
               s.append(bean.getValue() + ",");
           }
        }
        if (s.toString().length() > 0){
            String str = s.toString();
            return str.substring(0 , s.toString().length() - 1);
        }

        return s.toString();
    }

    /**
     * Returns the value of the first selected option in list order and ignores any later
     * selections; "" when none is selected.
     */
    private String getJUDEGAndSCSelectBeanValue() {
        for (BankChooseBean bean :choose_item_list){
            if (bean.isSelect()){
                return bean.getValue() + "";
            }
        }
        return "";

    }

    public String getQues_right_answer() {
        return ques_right_answer;
    }

    public void setQues_right_answer(String ques_right_answer) {
        this.ques_right_answer = ques_right_answer;
    }
    /**
     * Splits the right answer on commas and drops empty pieces, so "A,,B" gives ["A","B"], and
     * null or "" gives an empty array. Each call builds a new array.
     */
    public String[] getQues_right_answers() {
        if (TextUtils.isEmpty(ques_right_answer)){
            return new String[]{};
        }
        String[] datas = ques_right_answer.split(",");
        List<String> data = new ArrayList<>();
        for (String value : datas){
            if (!TextUtils.isEmpty(value)){
                data.add(value);
            }
        }
        return data.toArray(new String[data.size()]);

    }
    public String getQues_my_answer() {
        return ques_my_answer;
    }

    public void setQues_my_answer(String ques_my_answer) {
        this.ques_my_answer = ques_my_answer;
    }

    /**
     * Parses the stored ques_my_answer the same way; it does not use the cached selection in
     * my_selected_answer.
     */
    public String[] getQues_my_answers() {

        if (TextUtils.isEmpty(ques_my_answer)){
            return new String[]{};
        }
        String[] datas = ques_my_answer.split(",");
        List<String> data = new ArrayList<>();
        for (String value : datas){
            if (!TextUtils.isEmpty(value)){
                data.add(value);
            }
        }
        return data.toArray(new String[data.size()]);

    }
    /**
     * Creates and stores an empty list when null, so the result is never null.
     */
    public ArrayList<ImageItem> getQues_subjective_json() {
        if (ques_subjective_json ==  null){
            ques_subjective_json = new ArrayList<>();
        }
        return ques_subjective_json;
    }

    public void setQues_subjective_json(ArrayList<ImageItem> ques_subjective_json) {
        this.ques_subjective_json = ques_subjective_json;
    }

    public int getDone() {
        return done;
    }

    public int getRight() {
        return right;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public String getMustAnswer() {
        return mustAnswer;
    }

    public void setMustAnswer(String mustAnswer) {
        this.mustAnswer = mustAnswer;
    }

    public String getQues_right_answer_name() {
        return ques_right_answer_name;
    }

    public void setQues_right_answer_name(String ques_right_answer_name) {
        this.ques_right_answer_name = ques_right_answer_name;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }


    public String getAnalyse() {
        return analyse;
    }

    public void setAnalyse(String analyse) {
        this.analyse = analyse;
    }

    public int getSubmit() {
        return submit;
    }

    public void setSubmit(int submit) {
        this.submit = submit;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getMyScore() {
        return myScore;
    }

    public void setMyScore(String myScore) {
        this.myScore = myScore;
    }

    public String getDrawBoardTrackJson() {
        return drawBoardTrackJson;
    }

    public void setDrawBoardTrackJson(String drawBoardTrackJson) {
        this.drawBoardTrackJson = drawBoardTrackJson;
    }

    public int getMyCheck() {
        return myCheck;
    }

    public void setMyCheck(int myCheck) {
        this.myCheck = myCheck;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Computes the selection from the options only on a read that finds the cache null. After that
     * the cached string is returned even if option selections change, until
     * set_Extend_Choose_item_list or the setter replaces it. The same non-null list rule applies
     * to types 1 to 3.
     */
    public String getMy_selected_answer() {
        if (my_selected_answer == null){
            my_selected_answer = getSelectBeanValue();
            if (my_selected_answer == null){
                my_selected_answer = "";
            }
        }
        return my_selected_answer;
    }

    public void setMy_selected_answer(String my_selected_answer) {
        this.my_selected_answer = my_selected_answer;
    }

    public String getQues_check() {
        return ques_check;
    }

    public void setQues_check(String ques_check) {
        this.ques_check = ques_check;
    }

    public String getRedo() {
        return redo;
    }

    public void setRedo(String redo) {
        this.redo = redo;
    }

    public ArrayList<BankBean.ApplyBean> getApplyList() {
        return applyList;
    }

    public void setApplyList(ArrayList<BankBean.ApplyBean> applyList) {
        this.applyList = applyList;
    }
    /**
     * Debug text; lists are rendered through ArrayList.toString, which calls each element's
     * toString.
     */
    @Override
    public String toString() {
        return "BankQuestionBean{" +
                "ques_cur_count=" + ques_cur_count +
                ", ques_id='" + ques_id + '\'' +
                ", ques_rate='" + ques_rate + '\'' +
                ", ques_type=" + ques_type +
                ", ques_content='" + ques_content + '\'' +
                ", ques_explain='" + ques_explain + '\'' +
                ", choose_item_list=" + choose_item_list +
                ", ques_right_answer='" + ques_right_answer + '\'' +
                ", ques_my_answer='" + ques_my_answer + '\'' +
                ", my_selected_answer='" + my_selected_answer + '\'' +
                ", ques_subjective_json=" + ques_subjective_json +
                ", done=" + done +
                ", right=" + right +
                ", mustAnswer='" + mustAnswer + '\'' +
                ", ques_right_answer_name='" + ques_right_answer_name + '\'' +
                ", questionType=" + questionType +
                ", analyse='" + analyse + '\'' +
                ", submit=" + submit +
                ", score='" + score + '\'' +
                ", myScore='" + myScore + '\'' +
                ", myCheck=" + myCheck +
                ", ques_check='" + ques_check + '\'' +
                ", remark='" + remark + '\'' +
                ", redo=" + redo +
                ", applyList=" + applyList +
                ", drawBoardTrackJson='" + drawBoardTrackJson + '\'' +
                '}';
    }

    public String getAudioRemarkUrl() {
        return audioRemarkUrl;
    }

    public void setAudioRemarkUrl(String audioRemarkUrl) {
        this.audioRemarkUrl = audioRemarkUrl;
    }

    public float getAudioRemarkTime() {
        return audioRemarkTime;
    }

    public void setAudioRemarkTime(float audioRemarkTime) {
        this.audioRemarkTime = audioRemarkTime;
    }

    public List<BankQuestionGoodAnswerBean> getGoodAnswers() {
        return goodAnswers;
    }

    public void setGoodAnswers(List<BankQuestionGoodAnswerBean> goodAnswers) {
        this.goodAnswers = goodAnswers;
    }

    public boolean isGoodExpand() {
        return isGoodExpand;
    }

    public void setGoodExpand(boolean goodExpand) {
        isGoodExpand = goodExpand;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
