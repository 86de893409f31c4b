/*
 * Holds one classroom-record interaction entry, with server fields plus local display fields.
 * handlerData derives the display fields from interactionType: a title and extra text, a composed
 * type name, or one-element course and file lists. Before it runs, the local fields keep their
 * constructor values. The localHandler flag makes only the first call do any work.
 */
package cn.com.dratavo.a_common.data.model.bean

import android.text.TextUtils
import me.hgj.jetpackmvvm.ext.util.notNullOrEmptyPlusExtStr
import java.io.Serializable

/**
 * 课堂记录学生笔记数据轨迹
 */
data class ClassRecordTrackBean(
        var localHandler: Boolean = false,
        var localInteractionTypeName: String = "",
        var localTitleStr: String = "",
        var localExtStr: String = "",

        val interactionId: String = "",
        /**交互时间*/
        val interactionTime: String = "",
        /**
         * 交互类型  1发起测试、2二维码、3选课结果公告、5开始上课、6结束上课、9同步文件
         * 10美育作业 17批改美育作业、18撤销批改美育作业、19语文答题卡、21语文批改
         */
        val interactionType: Int = 0,
        val interactionTypeName: String = "",
        /**测试类型*/
        val testType: String = "",
        /**课程类型*/
        val courseType: String = "",
        /**测试名称*/
        val typeName: String = "",
        /**事件类型ID*/
        val eventType: Int = 0,
        /**事件类型名称*/
        val eventTypeName: String = "",
        /**文件名称*/
        val courseFileName: String = "",
        /**文件类型*/
        val courseFileType: String = "",
        /**文件类型名称*/
        val courseFileTypeName: String = "",
        /**课程名称*/
        val courseName: String = "",
        var courseNames: ArrayList<String> = arrayListOf(),
        /**分组名称*/
        val groupName: String = "",
        var groupNames: ArrayList<String> = arrayListOf(),
        /**用户名称*/
        val userName: String = "",
        var userNames: ArrayList<String> = arrayListOf(),
        /**文件路径*/
        val fileUrl: String = "",
        var fileUrls: ArrayList<String> = arrayListOf(),
        /**测试ID*/
        val testId: String = "",
        /**课程ID*/
        val courseId: String = "",

        //答题卡有用字段
        /**公告备注信息(答案)*/
        val supplyMessage: String = "",
        /**题号*/
        val questionSeq: String = "",
        /**题目ID*/
        val questionId: String = "",
        /**分组ID*/
        val groupId: String = "",

        /**是否上课已撤销*/
        val isCancel:Boolean = false
) : Serializable {

    //数据本地解析处理
    fun handlerData() {
        // Later calls return at once, so text is never appended twice; the flag is a constructor
        // property, so it travels with serialized copies.
        if (localHandler) return
        localHandler = true
        when (interactionType) {
            3, 5, 9, 19 -> {
                // This is the title for types 3, 5 and 9; type 19 overwrites it just below.
                localTitleStr = courseName
                //语文答题卡：标题为题号，附加选项、分组与用户名称
                if (interactionType == 19) {
                    // For example, a questionSeq of "3" gives the title "第3题".
                    localTitleStr = "第$questionSeq" + "题"
                    // The text starts with "-选项" followed by the answer from supplyMessage, for
                    // example "-选项A-". The group-name part and userName follow it.
                    localExtStr = "-选项" + supplyMessage + "-" + groupName.notNullOrEmptyPlusExtStr("", "-") + userName
                }
            }
            1 -> {
               // Ranking text starts from the type name, for example "X", and each user adds an
               // entry. With users [A, B] and groups [G1, G2], the result is "X-第1名-G1A、第2名-G2B".
               val resultStr =  StringBuffer(interactionTypeName)
                if(userNames.isNotEmpty()) {
                    val size = userNames.size
                    if (size > 0) {
                        for (i in 0 until size) {
                            resultStr.append(if(i == 0)"-" else "、")
                            resultStr.append("第${i + 1}名-")
                            // If groupNames is non-empty, it is read at each userNames index, so
                            // it needs at least as many entries.
                            resultStr.append(if (groupNames.isEmpty()) "" else groupNames[i])
                            resultStr.append(userNames[i])
                        }
                    }
                }
                // With no users, the result is just interactionTypeName.
                localInteractionTypeName = resultStr.toString()
            }
            2, 6, 18 -> {
                // The group and user names are added after the type name through the library
                // extension, each with a "-" argument.
                localInteractionTypeName = StringBuffer(interactionTypeName)
                        .append(groupName.notNullOrEmptyPlusExtStr("-"))
                        .append(userName.notNullOrEmptyPlusExtStr("-")).toString()
            }
            // A non-empty courseName or fileUrl replaces its list with a one-element list. An
            // empty value leaves the existing list as it is.
            10, 17, 21 -> {
                //屏蔽数据没有的情况
                if (!TextUtils.isEmpty(courseName)) courseNames = arrayListOf(courseName)
                if (!TextUtils.isEmpty(fileUrl)) fileUrls = arrayListOf(fileUrl)
            }
            else -> localInteractionTypeName = interactionTypeName
        }
    }
}
