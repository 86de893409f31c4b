/*
 * Holds the full detail of one homework as a serializable record: its pages, question list,
 * accuracy, teacher grade and remarks, and time and score fields. The getCommentSeq method turns
 * the teacher's comment frame into a question entry, so it can sit alongside the other questions.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

import android.text.TextUtils
import java.io.Serializable
import me.hgj.jetpackmvvm.ext.util.toStringNotNull

data class HomeworkDetailBean(
    var isAfter: Boolean = false,
    var hasHomeworkWall: Boolean = false,  //是否有作业墙
    var testId: String,
    var classId: String,
    var courseId: String,
    var homeworkName: String?,
    var homeworkType: String,
    private val printId: String,
    var list: List<PageBean>,
    var seqList: ArrayList<Seq>,//题目列表
    var accuracy: String,//答案正确率
    var grade: String,//老师批改分数
    var comments: String,   //老师批语
    var isGrade: Int,   // 是否已批改
    var teacherFrame: Seq? = null,  //老师批语，存放seqResourcePageOrPdfPage
    var timeSpent: String,
    var studentUseTime: String,
    var userId: String,
    var totalScore: String?,
    // 用户得分
    var useScore: String?,
    var correctStatus: String?
) : Serializable {
    fun getPrintId(): String {
        // TextUtils.isEmpty also treats null as empty, so a null printId comes back as an empty
        // string.
        return if (TextUtils.isEmpty(printId)) {
            "";
        } else {
            printId;
        }
    }

    /**
     * 获得老师评语
     */
    fun getCommentSeq(): Seq? {
        // This changes the teacherFrame object in place. Each call overwrites its number, type,
        // answer and comments, and then returns that same object. It returns null when there is no
        // frame or the frame's page value is empty.
        teacherFrame?.let {
            if (!TextUtils.isEmpty(it.getSeqResourcePageOrPdfPage())) {
                it.questionNumber = "TeacherComment"
                // 老师评语的题型
                it.typeId = "1000"
                // The teacher's grade is carried in applyAnswer, and the remarks go in
                // teacherComments.
                it.applyAnswer = grade.toStringNotNull()
                it.teacherComments = comments.toStringNotNull()
                return teacherFrame
            }
        }
        return null
    }
}
