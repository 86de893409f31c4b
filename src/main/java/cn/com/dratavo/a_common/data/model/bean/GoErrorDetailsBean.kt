package cn.com.dratavo.a_common.data.model.bean

/**
 * description: 去做差错题
 */
data class GoErrorDetailsBean(
    // 当前显示哪一题
    val curIndex: Int,
    // 作业ID
    val homeworkId: String,
    // 题目ID列表
    val questionIds: ArrayList<String>
)
