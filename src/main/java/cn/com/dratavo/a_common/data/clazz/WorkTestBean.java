/*
 * Serializable answer-sheet record holding ids, type flags, the chosen answer and media answers,
 * string scores, a redo count and the nested question list. Most fields have only setters here;
 * readers get the finish and checked flags, the score sums, the publish flag and hasRedo. finish
 * and checked are stored as ints and read as true only when they equal 1.
 */
package cn.com.dratavo.a_common.data.clazz;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 题库/答题卡作答页面使用的工单数据，由 BankQuestionListBean 转换而来
 */
public class WorkTestBean implements Serializable {

    private int localPosition;
    private String testId;
    /** 0-题库单题，2-答题卡 */
    private int questionContentType;
    /**
     * Int, not boolean: isFinish maps 1 to true and any other value, such as 0 or 2, to false.
     */
    private int finish;
    private boolean screenshot;
    private String ques_id;
    private int ques_type;
    private String json;
    private boolean done;
    private String mySelectAnswer;
    private ArrayList<ImageItem> myMediaAnswerList;
    private String ques_content_url;
    /**
     * Same int-to-boolean rule as finish, read through isChecked.
     */
    private int checked;
    private int redoNum;
    /**
     * Scores are kept as strings and returned unparsed, so no number format is checked here.
     */
    private String scoreSum;
    private String myScoreSum;
    private ArrayList<BankQuestionBean> questionList;
    /** 是否已公布答案；接口数据中没有该项，课堂资源按已公布处理 */
    private boolean publishAnswerStatus = true;

    public void setLocalPosition(int localPosition) {
        this.localPosition = localPosition;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setQuestionContentType(int questionContentType) {
        this.questionContentType = questionContentType;
    }

    public boolean isFinish() {
        return finish == 1;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public void setScreenshot(boolean screenshot) {
        this.screenshot = screenshot;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public void setQues_type(int ques_type) {
        this.ques_type = ques_type;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setMySelectAnswer(String mySelectAnswer) {
        this.mySelectAnswer = mySelectAnswer;
    }

    public void setMyMediaAnswerList(ArrayList<ImageItem> myMediaAnswerList) {
        this.myMediaAnswerList = myMediaAnswerList;
    }

    public void setQues_content_url(String ques_content_url) {
        this.ques_content_url = ques_content_url;
    }

    public boolean isChecked() {
        return checked == 1;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public void setRedoNum(int redoNum) {
        this.redoNum = redoNum;
    }

    /**
     * 是否有需要重做的题
     */
    public boolean hasRedo() {
        // No question list means nothing to redo.
        if (questionList == null) return false;
        // Returns at the first question whose isRedo is true; an empty list falls through to
        // false.
        for (BankQuestionBean bean : questionList) {
            if (bean.isRedo()) return true;
        }
        return false;
    }

    public String getScoreSum() {
        return scoreSum;
    }

    public void setScoreSum(String scoreSum) {
        this.scoreSum = scoreSum;
    }

    public String getMyScoreSum() {
        return myScoreSum;
    }

    public void setMyScoreSum(String myScoreSum) {
        this.myScoreSum = myScoreSum;
    }

    public void setQuestionList(ArrayList<BankQuestionBean> questionList) {
        this.questionList = questionList;
    }

    public boolean isPublishAnswerStatus() {
        return publishAnswerStatus;
    }

}
