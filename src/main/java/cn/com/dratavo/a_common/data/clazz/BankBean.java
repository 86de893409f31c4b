/*
 * Holds one question-bank question as a serializable data object: its content, answers, grading
 * state, remark data and per-submission records. Nearly all members are plain getters and setters,
 * with a few derived reads on top. The int flags done and right are read through isDone and
 * isRight, and only the value 1 counts as true. getTestId merges two id fields, preferring testId
 * and falling back to test_id. The nested ApplyBean list must itself be Serializable, because Java
 * serialization of a BankBean also writes that list.
 */
package cn.com.dratavo.a_common.data.clazz;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 题库题目实体类
 */
public class BankBean implements Serializable {

    /**
     * Numeric question kind; this class stores it and gives its values no meaning.
     */
    private int ques_type;
    private String analyse;
    private String questionAnswer;
    /**
     * A second integer kind, kept apart from ques_type; nothing here links the two, so setting one
     * leaves the other unchanged.
     */
    private int questionType;
    private String ques_rate;
    private String ques_content;
    /**
     * Id stored under the snake_case key; it has a setter but no direct getter, and getTestId
     * returns it only when testId is null or empty.
     */
    private String test_id;
    private String subject_type;
    private int questionContentType;
    private String ques_id;
    private String ques_explain;
    private String ques_right_answer;
    private String ques_my_answer;
    private String ques_right_answer_name;
    /**
     * Completion flag stored as an int; isDone is true only for exactly 1, so 0, 2 or any other
     * value reads as not done.
     */
    private int done;
    /**
     * Correctness flag with the same encoding as done: isRight is true only when the value is 1.
     */
    private int right;
    /**
     * Options of the question, returned by reference, so a caller that edits the returned list
     * changes this bean; unlike BankQuestionBean, the getter passes a null through unchanged.
     */
    private ArrayList<BankChooseBean> choose_item_list;
    /**
     * Strings of a subjective answer, held as given; the getter can return null because nothing
     * creates the list lazily.
     */
    private ArrayList<String> ques_subjective_json;
    private String mustAnswer;
    //备注
    private String remark;
    private String audioRemarkUrl;
    /**
     * Length of the recorded remark as a float; this class does not fix its unit.
     */
    private float audioRemarkTime;
    private String goodAnswer;
    private String ques_check;
    //申请列表
    private ArrayList<ApplyBean> applyList;
    /**
     * Stored as a String here; nothing in this class reads or interprets it.
     */
    private String redo;
    private String testUseTime;

    /**
     * Boolean view of done for callers; getDone still exposes the raw int.
     */
    public boolean isDone() {
        return 1 == done;
    }

    public boolean isRight() {
        return 1 == right;
    }

    public String getTestUseTime() {
        return testUseTime;
    }

    public void setTestUseTime(String testUseTime) {
        this.testUseTime = testUseTime;
    }

    public String getRedo() {
        return redo;
    }

    public void setRedo(String redo) {
        this.redo = redo;
    }

    public ArrayList<ApplyBean> getApplyList() {
        return applyList;
    }

    public void setApplyList(ArrayList<ApplyBean> applyList) {
        this.applyList = applyList;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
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

    public void setQues_type(int ques_type) {
        this.ques_type = ques_type;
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

    public ArrayList<BankChooseBean> getChoose_item_list() {
        return choose_item_list;
    }

    public void setChoose_item_list(ArrayList<BankChooseBean> choose_item_list) {
        this.choose_item_list = choose_item_list;
    }

    public String getQues_right_answer() {
        return ques_right_answer;
    }

    public void setQues_right_answer(String ques_right_answer) {
        this.ques_right_answer = ques_right_answer;
    }

    public String getQues_my_answer() {
        return ques_my_answer;
    }

    public void setQues_my_answer(String ques_my_answer) {
        this.ques_my_answer = ques_my_answer;
    }

    public ArrayList<String> getQues_subjective_json() {
        return ques_subjective_json;
    }

    public void setQues_subjective_json(ArrayList<String> ques_subjective_json) {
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

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    /**
     * Declared after its accessors, which does not change behaviour; as an int it reads 0 until
     * set.
     */
    private int testType;

    /**
     * Picks the id: testId wins unless TextUtils.isEmpty reports it null or zero-length, and then
     * test_id is returned. For example, testId "" with test_id "t9" gives "t9"; if both are empty
     * the result is test_id, which may be null.
     */
    public String getTestId() {
        return TextUtils.isEmpty(testId) ? test_id : testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    /**
     * Preferred source for getTestId; setTestId writes only this field and never touches test_id.
     */
    private String testId;//测验id

    public int getQuestionContentType() {
        return questionContentType;
    }

    public void setQuestionContentType(int questionContentType) {
        this.questionContentType = questionContentType;
    }

    public String getAnalyse() {
        return analyse;
    }

    public void setAnalyse(String analyse) {
        this.analyse = analyse;
    }

    public String getQuestionAnswer() {
        return questionAnswer;
    }

    public void setQuestionAnswer(String questionAnswer) {
        this.questionAnswer = questionAnswer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getGoodAnswer() {
        return goodAnswer;
    }

    public void setGoodAnswer(String goodAnswer) {
        this.goodAnswer = goodAnswer;
    }

    public String getQues_check() {
        return ques_check;
    }

    public void setQues_check(String ques_check) {
        this.ques_check = ques_check;
    }

    /**
     * Debug text built from a subset of the fields; the lists are rendered by ArrayList.toString,
     * which calls toString on each element.
     */
    @Override
    public String toString() {
        return "BankBean{" +
                "testType=" + testType +
                ", testId='" + testId + '\'' +
                ", questionContentType=" + questionContentType +
                ", ques_id='" + ques_id + '\'' +
                ", ques_rate='" + ques_rate + '\'' +
                ", ques_type=" + ques_type +
                ", ques_content='" + ques_content + '\'' +
                ", ques_explain='" + ques_explain + '\'' +
                ", choose_item_list=" + choose_item_list +
                ", ques_right_answer='" + ques_right_answer + '\'' +
                ", ques_my_answer='" + ques_my_answer + '\'' +
                ", ques_subjective_json=" + ques_subjective_json +
                ", done=" + done +
                ", right=" + right +
                ", mustAnswer='" + mustAnswer + '\'' +
                ", ques_right_answer_name='" + ques_right_answer_name + '\'' +
                ", analyse='" + analyse + '\'' +
                ", questionType=" + questionType +
                ", questionAnswer='" + questionAnswer + '\'' +
                ", subject_type='" + subject_type + '\'' +
                '}';
    }


    /**
     * 申请列表
     */
    public static class ApplyBean implements Serializable {

        /**
         * Score values are kept as Strings, so a caller that compares or adds them has to parse
         * them first.
         */
        private String score;
        private String myScore;
        private String ques_my_answer;
        private String ques_check;
        private String ques_explain;
        private String ques_right_answer;
        private String remark;
        private String audioRemarkUrl;
        private float audioRemarkTime;
        private String goodAnswer;
        /**
         * submit, done and right are int flags; only done and right have boolean readers in this
         * class, each true only for 1.
         */
        private int submit;
        private int done;
        private int right;
        private String mustAnswer;
        /**
         * Int kept next to the String ques_check; isChecked reads ques_check, not this field.
         */
        private int myCheck;


        /**
         * Same rule as the outer class: true only when done is exactly 1.
         */
        public boolean isDone() {
            return 1 == done;
        }

        public boolean isRight() {
            return 1 == right;
        }

        /**
         * True only when ques_check is exactly the string "1"; calling equals on the literal makes
         * a null ques_check return false instead of throwing, and "01" or " 1" also give false.
         */
        public boolean isChecked() {
            return "1".equals(ques_check);
        }


        /**
         * TextUtils.equals accepts null on either side, so a missing goodAnswer gives false and
         * only "1" gives true; here goodAnswer is a String, while BankQuestionBean holds it as an
         * int.
         */
        public boolean isGoodAnswer() {
            return TextUtils.equals("1",goodAnswer);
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


        public String getQues_check() {
            return ques_check;
        }

        public void setQues_check(String ques_check) {
            this.ques_check = ques_check;
        }

        public String getGoodAnswer() {
            return goodAnswer;
        }

        public void setGoodAnswer(String goodAnswer) {
            this.goodAnswer = goodAnswer;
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

        public String getQues_explain() {
            return ques_explain;
        }

        public void setQues_explain(String ques_explain) {
            this.ques_explain = ques_explain;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getSubmit() {
            return submit;
        }

        public void setSubmit(int submit) {
            this.submit = submit;
        }

        public int getDone() {
            return done;
        }

        public void setDone(int done) {
            this.done = done;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }


        public int getMyCheck() {
            return myCheck;
        }

        public void setMyCheck(int myCheck) {
            this.myCheck = myCheck;
        }


        public String getQues_my_answer() {
            return ques_my_answer;
        }

        public void setQues_my_answer(String ques_my_answer) {
            this.ques_my_answer = ques_my_answer;
        }

        public String getQues_right_answer() {
            return ques_right_answer;
        }

        public void setQues_right_answer(String ques_right_answer) {
            this.ques_right_answer = ques_right_answer;
        }

        public String getMustAnswer() {
            return mustAnswer;
        }

        public void setMustAnswer(String mustAnswer) {
            this.mustAnswer = mustAnswer;
        }
    }
}
