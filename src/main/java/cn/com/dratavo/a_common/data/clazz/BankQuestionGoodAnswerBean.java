/*
 * Holds one entry of a question's goodAnswers list: its author, group, audio remark, answer images
 * and page data. Most fields have getters and no setters here. Three getters replace a null with
 * an empty value and store it, so callers can use the result without null checks.
 */
package cn.com.dratavo.a_common.data.clazz;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BankQuestionGoodAnswerBean implements Serializable {

    private String id;
    private String userName;
    private String audioRemarkUrl;
    private String groupId;
    private String userId;
    /**
     * A String here, unlike the float in the question beans, so callers must parse it.
     */
    private String audioRemarkTime;
    private String groupName;
    private String goodAnswerTime;
    private ArrayList<ImageBean> applyAnswer;
    private String backgroupType;
    private List<DotMatrixPlayerItemBean> dotmatrixUrlWholePages;

    public String getId() {
        return id;
    }

    /**
     * Replaces a null name with "" and keeps it, so later reads and serialization see "".
     */
    public String getUserName() {
        if (userName == null) {
            userName = "";
        }
        return userName;
    }

    public String getAudioRemarkUrl() {
        return audioRemarkUrl;
    }

    public String getAudioRemarkTime() {
        return audioRemarkTime;
    }

    public String getGoodAnswerTime() {
        return goodAnswerTime;
    }

    /**
     * Creates and stores an empty list when null; callers that add to the result change this bean.
     */
    public ArrayList<ImageBean> getApplyAnswer() {
        if (applyAnswer == null) {
            applyAnswer = new ArrayList<>();
        }
        return applyAnswer;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getUserId() {
        return userId;
    }

    public String getBackgroupType() {
        return backgroupType;
    }

    public void setBackgroupType(String backgroupType) {
        this.backgroupType = backgroupType;
    }

    public void setDotmatrixUrlWholePages(List<DotMatrixPlayerItemBean> dotmatrixUrlWholePages) {
        this.dotmatrixUrlWholePages = dotmatrixUrlWholePages;
    }

    /**
     * Same lazy creation as getApplyAnswer, so the setter's null is replaced on the next read.
     */
    public List<DotMatrixPlayerItemBean> getDotmatrixUrlWholePages() {
        if (dotmatrixUrlWholePages == null) {
            dotmatrixUrlWholePages = new ArrayList<>();
        }
        return dotmatrixUrlWholePages;
    }
}
