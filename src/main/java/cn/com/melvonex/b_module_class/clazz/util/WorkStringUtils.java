/*
 * Formats answer codes and weekday numbers as display text. convertAnswers splits a
 * comma-separated answer and maps each part through num2Char (numbers to letters) or
 * num2CharByJudge (localized right/wrong text). getWorkWeekStr looks a weekday name up in a fixed
 * table.
 */
package cn.com.melvonex.b_module_class.clazz.util;

import android.text.TextUtils;

import cn.com.melvonex.b_module_class.R;

import com.blankj.utilcode.util.StringUtils;

public class WorkStringUtils {


    /**
     * Index 1 is Sunday through 7 for Saturday; index 0 is blank and is what a malformed day
     * string maps to through SafeInteger, while values above 7 or below 0 throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] weeks = new String[]{"","星期日","星期一","星期二","星期三","星期四","星期五","星期六"};

    /**
     * 将最终的答案转换成文字格式，即数字转化为ABCDE格式
     */
    public static String convertAnswers(String answer, boolean isJudge) {
        // answer must be non-null; the parts are joined with no separator, e.g. "1,3" becomes
        // "AC".
        String[] ansArr = answer.split(",");

        StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < ansArr.length; i++){
            resultBuilder.append(isJudge ? num2CharByJudge(ansArr[i]) : num2Char(ansArr[i]));
        }

        return resultBuilder.toString();
    }

    public static String num2Char(String number){

        if (TextUtils.isEmpty(number)){
            return number;
        }

        int ascii = 0;
        try {
         // For example, "3" gives 3 + 65 - 1 = 67, which is 'C'; the accepted range 65 to 95
         // covers inputs 1 to 31, and anything else, including non-numbers, is returned unchanged.
         ascii = Integer.parseInt(number) + 'A' - 1 ;
         if (ascii >= 65 && ascii < 96){
             return String.valueOf((char)ascii);
         }
        }catch (Exception e){
            e.printStackTrace();
        }

        return number;
    }

    public static String num2CharByJudge(String number){
        if (TextUtils.isEmpty(number)){
            return number;
        }

        try {
            String right = StringUtils.getString(R.string.answer_judge_right);
            String error = StringUtils.getString(R.string.answer_judge_error);
            // Only "1" maps to the right text; any other non-empty value shows as wrong.
            return "1".equals(number) ? right : error;
        }catch ( Exception e){
            e.printStackTrace();
        }

        return number;
    }

    public static String getWorkWeekStr(String dayofweek){
        return weeks[SafeInteger.valueOf(dayofweek)];
    }
}
