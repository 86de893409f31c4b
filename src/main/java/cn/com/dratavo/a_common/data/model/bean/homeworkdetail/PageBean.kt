/*
 * Holds one homework page's identifiers, trajectory URLs and local file paths, page URLs and PDF
 * and print sizes, all as strings, and is serializable so it can be passed as one object. The two
 * page numbers are private and read only through getters, with getResourcePageOrPage choosing
 * between them.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

import android.text.TextUtils
import java.io.Serializable

/**
 * 试卷内容
 */
data class PageBean(
    // 绘本标识
    var printId: String,
    // 绘本页码(pdf页码)
    private val page: String,
    // 材料页码
    private val resourcePage: String,
    // 学生课后作业版本轨迹Url
    var studentPageTrajectory: String,
    // 学生提交的版本轨迹Url
    var studentSubmittedPageTrajectory: String,
    // 老师评语文件
    var teacherPageTrajectory: String,
    // 学生课后作业路径
    var studentPageTrajectoryFilePath: String,
    // 学生提交的版本轨迹路径
    var studentSubmittedPageTrajectoryFilePath: String,
    // 老师评语路径
    var teacherPageTrajectoryFilePath: String,
    // 页面url
    var url: String,
    // 评语页url
    var commentPageUrl: String,
    var pdfHeight: String,
    var pdfWidth: String,
    var printHeight: String,
    var printWidth: String
) : Serializable {
    /**
     * Gives the private page value, which holds the PDF page number.
     */
    fun getPdfPage(): String {
        return page
    }

    fun getResourcePage(): String {
        return resourcePage
    }

    /**
     * 材料页码为空时返回绘本页码
     */
    fun getResourcePageOrPage(): String {
        // TextUtils.isEmpty treats null and "" as empty, so resourcePage "" with page "3" gives
        // "3", while resourcePage "5" gives "5" whatever page holds.
        return if (!TextUtils.isEmpty(resourcePage)) resourcePage else page
    }
}
