/*
 * Carries the result data for one question. This covers the question's id, type, score, text,
 * explanation and correct answer, an answer string and a right rate, per-option statistics in
 * ChooseItemListBean entries, and a TestBean for the test it belongs to. The class only holds
 * data: nothing in it computes the rate or the per-option counts, which arrive through the
 * setters. getChoose_item_list creates the option list on demand, so it can be iterated without a
 * null check, while test has no such default.
 */
package cn.com.dratavo.a_common.data.clazz;

import java.io.Serializable;
import java.util.ArrayList;

public class VoteResultBean {

    /**
     * May be null, since getTest does not create a default as the option-list getter does.
     */
    private TestBean test;
    /**
     * An Integer rather than an int, so an absent rate stays null instead of 0, and unboxing a
     * null value into an int throws NullPointerException.
     */
    private Integer rightRate;
    private String answer;
    private int ques_type;
    private String ques_id;
    private int ques_score;
    private int mustAnswer;
    private String seq;
    private String testQId;
    private String ques_explain;
    /**
     * The correct answer is held in two fields, ques_right_answer and ques_right_answer_name, and
     * each has its own setter; neither is derived from the other.
     */
    private String ques_right_answer;
    private String ques_right_answer_name;
    private String ques_content;
    private ArrayList<ChooseItemListBean> choose_item_list;

    public Integer getRightRate() {
        return rightRate;
    }

    public void setRightRate(Integer rightRate) {
        this.rightRate = rightRate;
    }

    public String getQues_content() {
        return ques_content;
    }

    public void setQues_content(String ques_content) {
        this.ques_content = ques_content;
    }

    public TestBean getTest() {
        return test;
    }

    public void setTest(TestBean test) {
        this.test = test;
    }

    public String getQues_right_answer_name() {
        return ques_right_answer_name;
    }

    public void setQues_right_answer_name(String ques_right_answer_name) {
        this.ques_right_answer_name = ques_right_answer_name;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getQues_type() {
        return ques_type;
    }

    public void setQues_type(int ques_type) {
        this.ques_type = ques_type;
    }

    public String getQues_id() {
        return ques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public int getQues_score() {
        return ques_score;
    }

    public void setQues_score(int ques_score) {
        this.ques_score = ques_score;
    }

    public int getMustAnswer() {
        return mustAnswer;
    }

    public void setMustAnswer(int mustAnswer) {
        this.mustAnswer = mustAnswer;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getTestQId() {
        return testQId;
    }

    public void setTestQId(String testQId) {
        this.testQId = testQId;
    }

    public String getQues_explain() {
        return ques_explain;
    }

    public void setQues_explain(String ques_explain) {
        this.ques_explain = ques_explain;
    }

    public String getQues_right_answer() {
        return ques_right_answer;
    }

    public void setQues_right_answer(String ques_right_answer) {
        this.ques_right_answer = ques_right_answer;
    }

    public ArrayList<ChooseItemListBean> getChoose_item_list() {
        // Never returns null, and the created list is stored, so anything added to the returned
        // list becomes part of this result.
        if (choose_item_list == null) {
            choose_item_list = new ArrayList<>();
        }
        return choose_item_list;
    }

    public void setChoose_item_list(ArrayList<ChooseItemListBean> choose_item_list) {
        this.choose_item_list = choose_item_list;
    }

    /**
     * Serializable even though the outer class is not, so a TestBean can be serialized on its own.
     */
    public static class TestBean implements Serializable {

        private String test_id;
        private int question_type;
        private String testName;
        private String createTime;
        /**
         * subject_type is an int here but a String in BankQuestionListBean, so copying between the
         * two needs a conversion.
         */
        private int subject_type;
        private String subject_name;

        public int getQuestion_type() {
            return question_type;
        }

        public void setQuestion_type(int question_type) {
            this.question_type = question_type;
        }

        public String getTest_id() {
            return test_id;
        }

        public void setTest_id(String test_id) {
            this.test_id = test_id;
        }

        public String getTestName() {
            return testName;
        }

        public void setTestName(String testName) {
            this.testName = testName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getSubject_type() {
            return subject_type;
        }

        public void setSubject_type(int subject_type) {
            this.subject_type = subject_type;
        }

        public String getSubject_name() {
            return subject_name;
        }

        public void setSubject_name(String subject_name) {
            this.subject_name = subject_name;
        }
    }

    /**
     * Holds one option with an applyCount and an applyRate that are set independently; no code
     * here keeps the rate in step with the count or checks its range.
     */
    public static class ChooseItemListBean implements Serializable {

        private String questionItem;
        private String value;
        private String name;

        private int applyCount;
        private float applyRate;
        //答案的状态
        private int rightStatus;
        /**
         * Defaults to -1, not 0, so getIcon returns -1 until setIcon is called.
         */
        private int icon = -1;

        /**
         * rightStatus is an int code that defaults to 0; nothing in this class interprets it.
         */
        public int getRightStatus() {
            return rightStatus;
        }

        public void setRightStatus(int rightStatus) {
            this.rightStatus = rightStatus;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getQuestionItem() {
            return questionItem;
        }

        public void setQuestionItem(String questionItem) {
            this.questionItem = questionItem;
        }

        public int getApplyCount() {
            return applyCount;
        }

        public void setApplyCount(int applyCount) {
            this.applyCount = applyCount;
        }

        public float getApplyRate() {
            return applyRate;
        }

        public void setApplyRate(float applyRate) {
            this.applyRate = applyRate;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }
}
