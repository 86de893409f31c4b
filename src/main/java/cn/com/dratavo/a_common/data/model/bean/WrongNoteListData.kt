/*
 * Holds one wrong-note question record: ids for homework, question, note and lesson, class and
 * personal accuracy, image URLs with their sizes, and lists of stem images, question images and
 * sub-questions.
 */
package cn.com.dratavo.a_common.data.model.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Every field except the three QuestionUrlList lists has a default, so callers must always pass
 * those lists. Counts, accuracies and sizes are kept as strings. homeworkId is the only field that
 * can be reassigned.
 */
data class WrongNoteListData(
    //班级题目正确率
    val gradeQuestionAccuracy: String = "",
    //子问数量
    val childrenCount: String = "",
    var homeworkId: String = "",//作业id
    val questionId: String = "",
    val questionUrl: String = "",
    //个人问题正确率
    val questionAccuracy: String = "",
    val noteId: String = "",
    //知识点id
    val topicIds: ArrayList<String> = arrayListOf(),
    val lessonId: String = "",
    val width: String = "",
    //题干高清试卷Url
    val questionStemUrl: String = "",
    //题干高清试卷宽度
    val questionStemWidth: String = "",
    val height: String = "",
    //题干高清试卷高度
    val questionStemHeight: String = "",
    val questionNo: String = "",
    val hasMicrolecture: Boolean = false,

    val questionStemUrlList: ArrayList<QuestionUrlList>,
    val questionUrlList: ArrayList<QuestionUrlList>,
    //子问列表smallQuestionList
    val smallQuestionList: ArrayList<QuestionUrlList>
) : Parcelable {
    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(p0: Parcel, p1: Int) {
        TODO("Not yet implemented")
    }
}
