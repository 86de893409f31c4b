/*
 * Carries one download URL string, which callers must supply since it has no default.
 */
package cn.com.dratavo.a_common.data.model.bean

data class DownApkBean(
    val downLoadSolutionUrl: String
)
