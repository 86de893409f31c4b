/*
 * Holds folder names for local storage. LOG names the log directory created during startup, and
 * the underscore-prefixed values are suffixes added to another folder name.
 */
package cn.com.dratavo.a_common.app.config

/**
 * 本地存储文件夹命名配置类
 */

object FolderConfig {
    const val LOG = "log"

    //sd卡store/etc/写到手机
    const val ROOT="SmartWorkForStudent"
    //崩溃信息
    const val CRASHINFO="crashInfo"
    //头像存储
    const val HEAD_PHOTO="headPhoto"
    //轨迹文件存储
    const val TRAJECTORY = "trajectory"
    //学生作业保存文件夹名称后缀
    const val STUDENT_ANSWER="_student_answer"
    //老师作业保存文件夹后缀名称
    const val TEACHER_ANSWER="_teacher_answer"
    //老师批语ptah
    const val TEACHER_COMMNET="_teacher_comment"
}
