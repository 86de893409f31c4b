/*
 * Integer codes for question types, with display names and a test for which types take option
 * answers. Any code outside the five defined maps to the unknown-type name.
 */
package cn.com.dratavo.a_common.data.clazz.config;

/**
 * 题库题型
 */
public class QuestionType {

    public static final int SINGLE_CHOICE = 1;
    public static final int MULTIPLE_CHOICE = 2;
    public static final int JUDGE = 3;
    public static final int SUBJECTIVE = 4;
    public static final int COMPOUND = 14;

    public static String getTypeName(int type) {
        switch (type) {
            case SINGLE_CHOICE:
                return "单选题";
            case MULTIPLE_CHOICE:
                return "多选题";
            case JUDGE:
                return "判断题";
            case SUBJECTIVE:
                return "主观题";
            case COMPOUND:
                return "复合题";
            default:
                return "未知题型";
        }
    }

    /**
     * 客观题的选项作答只支持单选、多选、判断
     */
    public static boolean isSupport(int type) {
        // Subjective (4), compound (14) and unlisted codes all return false.
        return type == SINGLE_CHOICE || type == MULTIPLE_CHOICE || type == JUDGE;
    }
}
