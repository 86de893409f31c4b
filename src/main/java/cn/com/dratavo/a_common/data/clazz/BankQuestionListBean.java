/*
 * Holds one assignment or test as a list of questions, with its score totals, status flags,
 * subject and course data, and the page images and pen trajectories of a handwritten answer. Plain
 * getters and setters move the values in and out. The two boolean readers turn the raw done and
 * isGroup codes into flags. getQuestionList creates and keeps an empty list on its first call, so
 * callers can add to it at once, while the two DotMatrixPlayerItemBean lists are returned as
 * stored and may be null.
 */
package cn.com.dratavo.a_common.data.clazz;

import java.util.ArrayList;

public class BankQuestionListBean {

    private String test_id;
    private String test_name;
    private int question_type;
    private String create_time;
    private String subject_name;
    private String subject_type;
    /**
     * Score totals are kept as text, and nothing in this class parses or adds them, so any
     * arithmetic is left to the caller.
     */
    private String scoreSum;
    /**
     * hasScore, checked and done are int codes, but only done has a boolean reader, isDone, where
     * 1 means done.
     */
    private int hasScore;
    private String myScoreSum;
    private int checked;
    private int done;

    private ArrayList<BankQuestionBean> questionList;
    /**
     * 作业的图片和轨迹
     */
    private ArrayList<DotMatrixPlayerItemBean> dotmatrixUrlWholePages;
    /**
     * Holds the same item type as dotmatrixUrlWholePages and likewise has no lazy default, so its
     * getter can return null.
     */
    private ArrayList<DotMatrixPlayerItemBean> homeworkSplitList;
    /**
     * Public as well as having accessors, so it can be written directly without going through
     * setBackgroundType.
     */
    public String backgroundType;//背景类型

    private String courseId;
    /**
     * 该作业是否是作业组中的一项？：1：是  0：不是
     */
    private String isGroup;
    //图片答题类型
    private String ques_content_url;
    private int ques_count_time;
    private int ques_count_type;


    /**
     * Only the exact value 1 counts as done; the default 0 and any other code give false.
     */
    public boolean isDone() {
        return done == 1;
    }

    /**
     * Comparing from the literal makes a null isGroup read as false instead of throwing, and only
     * the exact string "1" gives true, so " 1" or "true" do not.
     */
    public boolean isGroup() {
        return "1".equals(isGroup);
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public ArrayList<BankQuestionBean> getQuestionList() {
        // Lazy creation means this getter never returns null, and the new list is stored so later
        // adds through it stay on this object; after setQuestionList(null) the next call builds a
        // fresh empty list.
        if (questionList == null) {
            questionList = new ArrayList<>();
        }
        return questionList;
    }

    public void setQuestionList(ArrayList<BankQuestionBean> questionList) {
        this.questionList = questionList;
    }

    public String getScoreSum() {
        return scoreSum;
    }

    public void setScoreSum(String scoreSum) {
        this.scoreSum = scoreSum;
    }

    public int getHasScore() {
        return hasScore;
    }

    public void setHasScore(int hasScore) {
        this.hasScore = hasScore;
    }

    public String getMyScoreSum() {
        return myScoreSum;
    }

    public void setMyScoreSum(String myScoreSum) {
        this.myScoreSum = myScoreSum;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    /**
     * Unlike getQuestionList, this returns the field as it is, so callers must handle null.
     */
    public ArrayList<DotMatrixPlayerItemBean> getDotmatrixUrlWholePages() {
        return dotmatrixUrlWholePages;
    }

    public void setDotmatrixUrlWholePages(ArrayList<DotMatrixPlayerItemBean> dotmatrixUrlWholePages) {
        this.dotmatrixUrlWholePages = dotmatrixUrlWholePages;
    }

    public ArrayList<DotMatrixPlayerItemBean> getHomeworkSplitList() {
        return homeworkSplitList;
    }

    public void setHomeworkSplitList(ArrayList<DotMatrixPlayerItemBean> homeworkSplitList) {
        this.homeworkSplitList = homeworkSplitList;
    }

    public String getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(String backgroundType) {
        this.backgroundType = backgroundType;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public String getQues_content_url() {
        return ques_content_url;
    }

    public void setQues_content_url(String ques_content_url) {
        this.ques_content_url = ques_content_url;
    }

    public int getQues_count_time() {
        return ques_count_time;
    }

    public void setQues_count_time(int ques_count_time) {
        this.ques_count_time = ques_count_time;
    }

    public int getQues_count_type() {
        return ques_count_type;
    }

    public void setQues_count_type(int ques_count_type) {
        this.ques_count_type = ques_count_type;
    }

    @Override
    public String toString() {
        // Leaves out homeworkSplitList, courseId, isGroup and the three ques_ fields, so those
        // values do not appear in the resulting string.
        return "BankQuestionListBean{" +
                "test_id='" + test_id + '\'' +
                ", test_name='" + test_name + '\'' +
                ", question_type=" + question_type +
                ", create_time='" + create_time + '\'' +
                ", subject_name='" + subject_name + '\'' +
                ", subject_type='" + subject_type + '\'' +
                ", scoreSum='" + scoreSum + '\'' +
                ", hasScore=" + hasScore +
                ", myScoreSum='" + myScoreSum + '\'' +
                ", checked=" + checked +
                ", done=" + done +
                ", questionList=" + questionList +
                ", dotmatrixUrlWholePages=" + dotmatrixUrlWholePages +
                ", backgroundType='" + backgroundType + '\'' +
                '}';
    }
}
