/*
 * Turns question-bank data (BankQuestionListBean holding BankQuestionBean items) into WorkTestBean
 * models and fills in simulated answers. The two switch methods build one WorkTestBean, either for
 * a single question at a position (content type 0) or for the whole list (content type 2). The
 * mock methods rewrite each question's answer, submit, check and right flags in place, with
 * newModel choosing between an answered state and an unanswered one. mockImageAnswer turns picture
 * answers into a JSON string of ImageBean entries, and switch2ImageType marks or clears picture
 * data for card lists.
 */
package cn.com.melvonex.b_module_class.clazz.util;

import android.text.TextUtils;

import cn.com.dratavo.a_common.app.util.StringUtils;
import cn.com.dratavo.a_common.data.clazz.BankQuestionBean;
import cn.com.dratavo.a_common.data.clazz.BankQuestionListBean;
import cn.com.dratavo.a_common.data.clazz.ImageBean;
import cn.com.dratavo.a_common.data.clazz.ImageItem;
import cn.com.dratavo.a_common.data.clazz.WorkTestBean;

import com.blankj.utilcode.util.GsonUtils;

import java.util.ArrayList;

public class WorkBeanUtil {


    /**
     * position must be a valid index into getQuestionList(); otherwise get throws
     * IndexOutOfBoundsException.
     */
    public static WorkTestBean switchWorkTestBean4Bank(BankQuestionListBean questionBean,boolean newModel,int position,boolean screenShot) {
        WorkTestBean testBean = new WorkTestBean();
        testBean.setLocalPosition(position);
        testBean.setTestId(questionBean.getTest_id());
        testBean.setQuestionContentType(0);
        testBean.setFinish(newModel?1:0);

        BankQuestionBean item = questionBean.getQuestionList().get(position);
        testBean.setScreenshot(screenShot);
        testBean.setQues_id(item.getQues_id());
        testBean.setQues_type(item.getQues_type());
        // The whole question item is serialized with the blankj GsonUtils, so the receiver can
        // rebuild the full question from this string.
        testBean.setJson(GsonUtils.toJson(item));
        testBean.setDone(questionBean.isDone());
        testBean.setMySelectAnswer(item.getMy_selected_answer());
        testBean.setMyMediaAnswerList(item.getQues_subjective_json());
        return testBean;
    }

    public static WorkTestBean switchWorkTestBean4Card(BankQuestionListBean questionBean, boolean newModel, int position) {
        WorkTestBean testBean = new WorkTestBean();
        testBean.setLocalPosition(position);
        testBean.setTestId(questionBean.getTest_id());
        testBean.setQuestionContentType(2);
        testBean.setFinish(newModel?1:0);
        testBean.setQues_content_url(questionBean.getQues_content_url());
        testBean.setChecked(questionBean.getChecked());
        // The redo count equals the number of questions, e.g. 5 questions give 5.
        testBean.setRedoNum(questionBean.getQuestionList().size());
        // Scores appear only when hasScore is 1, and my score sum also needs checked to be 1; e.g.
        // hasScore 1 with checked 0 keeps scoreSum but sets myScoreSum to "".
        boolean isHasScore =(1 == questionBean.getHasScore()) ? true : false;
        testBean.setScoreSum(isHasScore ? questionBean.getScoreSum() : "");
        testBean.setMyScoreSum((isHasScore && 1 == questionBean.getChecked()) ? questionBean.getMyScoreSum() : "");

        // This mutates the caller's question beans in place; because the same list is attached
        // below, the blanked score and myScore values are visible in both objects.
        if(newModel) {
            for (int i = 0; i < questionBean.getQuestionList().size(); i++) {
                if (!isHasScore) {
                    questionBean.getQuestionList().get(i).setScore("");
                }
                // A question's own score is blanked unless its myCheck is exactly 1.
                if (1 != questionBean.getQuestionList().get(i).getMyCheck()) {
                    questionBean.getQuestionList().get(i).setMyScore("");
                }
            }
        }
        testBean.setQuestionList(questionBean.getQuestionList());
        return  testBean;
    }


    /**
     * 给默认工单模拟一次作答
     */
    public static void mockShotAnswer(BankQuestionListBean mBankQuestionListBean,boolean newModel) {
        mBankQuestionListBean.setDone(newModel?1:0);
        for(int i=0;i<mBankQuestionListBean.getQuestionList().size();i++){
            BankQuestionBean item = mBankQuestionListBean.getQuestionList().get(i);
            // When newModel is false, only the submit and done flags drop to 0 and the existing
            // answers stay untouched.
            item.setSubmit(newModel?1:0);
            if(newModel) {
                item.setQues_check("0");
                // Type 4 is treated as a picture question: its answer becomes a JSON array built
                // from the subjective images, while other types copy the selected answer.
                if(item.getQues_type() == 4){
                    item.setQues_my_answer(mockImageAnswer(item.getQues_subjective_json()));
                }else{
                    item.setQues_my_answer(item.getMy_selected_answer());
                }
            }
        }
    }

    /**
     * 给题库工单模拟一次作答
     */
    public static void mockBankAnswer(BankQuestionListBean bankQuestionListBean, boolean newModel) {
        // Counts objective questions; each one is graded automatically below.
        int checked = 0;

        for (BankQuestionBean bean : bankQuestionListBean.getQuestionList()){
            if (bean.getQues_type() ==  4){
                // When newModel is false, picture answers are cleared to "", so the branch below
                // marks them checked and not right.
                bean.setQues_my_answer(newModel ? mockImageAnswer(bean.getQues_subjective_json()) : "");
                if (StringUtils.isEmpty(bean.getQues_my_answer())){
                    //没有作答过，我的回答为空
                    bean.setQues_check("1");
                    bean.setRight(0);
                }else{
                    bean.setQues_check("0");
                }
            }else{

                // Objective answers are compared ignoring case and only when both sides are
                // non-empty, e.g. "a,b" against "A,B" counts as right.
                bean.setQues_my_answer(bean.getMy_selected_answer());

                // 判断作答是否正确
                if (StringUtils.isNotEmpty(bean.getQues_my_answer())
                        && StringUtils.isNotEmpty(bean.getQues_right_answer())
                            &&  bean.getQues_my_answer().equalsIgnoreCase(bean.getQues_right_answer())) {
                        bean.setRight(1);

                } else {
                    bean.setRight(0);
                }

                // Objective questions are marked checked whether or not the answer matched.
                bean.setQues_check("1");

                checked++; //客观题已批改
            }

            bean.setSubmit(1);
        }
        // The list counts as checked as soon as one objective question exists, even if every
        // answer is wrong; done is set to 1 whatever newModel is.
        bankQuestionListBean.setChecked(checked > 0 ? 1 : 0);
        bankQuestionListBean.setDone(1);
    }

    /**
     * 一次作答模拟多次卡工单数据
     */
    public static void mockCardAnswer(BankQuestionListBean mBankQuestionListBean,boolean newModel) {
        // Starts true and is cleared by the first item whose isCheck() is false.
        boolean isChecked = true;
        int myScoreSum = 0;
        for(BankQuestionBean item : mBankQuestionListBean.getQuestionList() ){

            if (item.getQues_type() == 4){
                // A picture question with at least one image gets myCheck 0 and still needs
                // grading by hand; one with no images gets myCheck 1.
                boolean check = item.getQues_subjective_json() != null && item.getQues_subjective_json().size() > 0;
                item.setSubmit(newModel?1:0);
                item.setMyCheck(check? 0 : 1);
                switch2ImageType(item, newModel);
            }else{

                // An objective question counts as checked only when a right answer is present.
                boolean checked = StringUtils.isNotEmpty(item.getQues_right_answer());

                item.setQues_my_answer(item.getMy_selected_answer());
                item.setSubmit(newModel?1:0);
                item.setMyCheck(checked?1:0);
                if(StringUtils.isNotEmpty(item.getQues_my_answer()) && StringUtils.isNotEmpty(item.getQues_right_answer()) && item.getQues_my_answer().equalsIgnoreCase(item.getQues_right_answer())){
                    item.setRight(1);
                    // A right answer earns the item's score, or "0" when the item has no score.
                    item.setMyScore(TextUtils.isEmpty(item.getScore())?"0":item.getScore());
                }else{
                    item.setRight(0);
                    item.setMyScore("0");
                }
                // Item scores must be whole-number strings, since a value such as "2.5" makes
                // parseInt throw NumberFormatException; picture questions add nothing to this sum.
                myScoreSum += Integer.parseInt(item.getMyScore());
            }
            item.setDone(newModel?1:0);
            if(!item.isCheck() && isChecked){
                isChecked =false;
            }
        }
        mBankQuestionListBean.setDone(newModel?1:0);
        mBankQuestionListBean.setMyScoreSum(String.valueOf(myScoreSum));
        mBankQuestionListBean.setChecked(isChecked?1:0);
        // In the old model the list is forced to checked after the loop, whatever the per-item
        // results were.
        if(!newModel){
            mBankQuestionListBean.setChecked(1);
        }
    }

    /**
     * 将quesSubjectiveJson中的类型设置为1，表示图片中绘制了内容
     */
    private static void switch2ImageType(BankQuestionBean item, boolean newModel) {
      // In the new model every image's type becomes 1; otherwise the image list is replaced with
      // null.
      if (newModel){
          for (int i = 0; item.getQues_subjective_json() != null && i < item.getQues_subjective_json().size(); i++){
              item.getQues_subjective_json().get(i).type = 1;
          }

          return;
      }

      //上墙后没动过，返回null
      item.setQues_subjective_json(null);
    }

    /**
     * 将quesSubjectiveJson中的数据转化为字符串
     */
    private static String mockImageAnswer(ArrayList<ImageItem> list) {
        // Each image path fills fileUrl, thumbUrl and fileName alike, with empty comment URLs; a
        // null or empty list serializes as "[]".
        ArrayList<ImageBean> mQuesSubjectiveJson = new ArrayList<>();
        for(int i=0;list!=null && i<list.size(); i++){
            ImageBean imageBean = new ImageBean();
            String path = list.get(i).getPath();
            imageBean.setFileType(1);
            imageBean.setFileUrl(path);
            imageBean.setThumbUrl(path);
            imageBean.setFileName(path);
            imageBean.setCommentUrl("");
            imageBean.setCommentThumbUrl("");
            mQuesSubjectiveJson.add(imageBean);
        }
        return GsonUtils.toJson(mQuesSubjectiveJson);
    }
}
