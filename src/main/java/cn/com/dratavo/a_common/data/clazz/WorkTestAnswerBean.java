/*
 * Records the answer to one question of a test, identified by test and question ids and by two
 * list positions. The answer can take three forms, each with its own accessors: a selected-answer
 * string, a list of ImageItem media, or a drawing-board track in JSON. A redo flag is also kept.
 */
package cn.com.dratavo.a_common.data.clazz;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing this object also serializes myMediaAnswerList, which works because ImageItem is
 * Serializable too.
 */
public class WorkTestAnswerBean implements Serializable {

    /**
     * Both positions start at -1, and cardPosition keeps that value when the three-argument
     * constructor is used.
     */
    private int localPosition = -1;
    private int cardPosition = -1;
    private String testId;
    private String questionId;
    private boolean redo;
    private String mySelectAnswer;//选择题答案
    private ArrayList<ImageItem> myMediaAnswerList;//多媒体答题
    private String drawBoardTrackJson;//画板答案

    public WorkTestAnswerBean(int localPosition, int cardPosition, String testId,  String questionId) {
        this.localPosition = localPosition;
        this.cardPosition = cardPosition;
        this.testId = testId;
        this.questionId = questionId;
    }

    /**
     * Leaves cardPosition at its -1 default.
     */
    public WorkTestAnswerBean(int localPosition, String testId, String questionId) {
        this.localPosition = localPosition;
        this.testId = testId;
        this.questionId = questionId;
    }

    public boolean isRedo() {
        return redo;
    }

    public void setRedo(boolean redo) {
        this.redo = redo;
    }

    public int getLocalPosition() {
        return localPosition;
    }

    public void setLocalPosition(int localPosition) {
        this.localPosition = localPosition;
    }

    public int getCardPosition() {
        return cardPosition;
    }

    public void setCardPosition(int cardPosition) {
        this.cardPosition = cardPosition;
    }

    public String getTestId() {
        return testId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getMySelectAnswer() {
        return mySelectAnswer;
    }

    public void setMySelectAnswer(String mySelectAnswer) {
        this.mySelectAnswer = mySelectAnswer;
    }

    public ArrayList<ImageItem> getMyMediaAnswerList() {
        // Never returns null, and the created list is stored on the field so media added through
        // it persists.
        if (myMediaAnswerList == null) {
            myMediaAnswerList = new ArrayList<>();
        }
        return myMediaAnswerList;
    }

    public void setMyMediaAnswerList(ArrayList<ImageItem> myMediaAnswerList) {
        this.myMediaAnswerList = myMediaAnswerList;
    }

    public String getDrawBoardTrackJson() {
        return drawBoardTrackJson;
    }

    public void setDrawBoardTrackJson(String drawBoardTrackJson) {
        this.drawBoardTrackJson = drawBoardTrackJson;
    }

    @Override
    public String toString() {
        // Leaves out drawBoardTrackJson, so drawing-board answers do not appear in the string.
        return "WorkTestAnswerBean{" +
                "localPosition=" + localPosition +
                ", cardPosition=" + cardPosition +
                ", testId='" + testId + '\'' +
                ", questionId='" + questionId + '\'' +
                ", redo=" + redo +
                ", mySelectAnswer='" + mySelectAnswer + '\'' +
                ", myMediaAnswerList=" + myMediaAnswerList +
                '}';
    }
}
