/*
 * Holds one homework's analysis result: score, accuracy, time spent, teacher comment link,
 * per-question details and per-sequence marking entries. Every field is mutable, and both lists
 * start as null, so readers must null-check them.
 */
package cn.com.dratavo.a_common.data.model.bean.homeworkdetail

/**
 * 作业解析信息
 */
data class HomeworkAnalyzeBean(
    //分数
    var grade: String? = "",

    //正确率
    var accuracy: String = "",

    //用时
    var timeSpent: String = "",

    //教师评语
    var teacherCommentsUrl: String? = "",

    var list: List<ListBean>? = null,

    var seqList: List<SeqListBean>? = null,

    ) {
    /**
     * Per-question rates, times, answer and trajectories; as an inner class it can only be built
     * from an outer instance.
     */
    inner class ListBean(

        //学生得分率
        var questionAccuracy: String? = "",

        //年级得分率
        var gradeQuestionAccuracy: String? = "",

        var name: String? = "",

        // 正确答案
        var answer: String? = "",

        // 选项
        var options: String? = "",

        var teacherTrajectory: List<TrajectoryBean>? = null,

        var studentTrajectory: List<TrajectoryBean>? = null,

        //学生用时
        var avgTime: String? = "",

        //年级用时
        var gradeAvgTime: String? = "",

        //题目ID
        var questionId: String? = "",

        // 答案ID
        var answerId: String? = "",

        // 试题ID
        var testId: String? = ""
    )

    /**
     * One trajectory link, tied to a question and a resource page.
     */
    inner class TrajectoryBean(
        //题目ID
        var questionId: String = "",

        // 资源页
        var resourcePage: String = "",

        //轨迹url
        var trajectoryUrl: String = "",

    )

    /**
     * Per-sequence marking entry; only result is nullable here.
     */
    inner class SeqListBean(
        //答案id
        var answerId: String = "",
        //判题结果
        var checkStatus: String = "",
        //作答结果
        var result: String? = "",
        //得分
        var score: String = "",
        //判分来源
        var scoreSource: String = "",
        //序号
        var seq: String = "",
    )
}
