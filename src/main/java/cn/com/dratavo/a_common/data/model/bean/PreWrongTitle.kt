/*
 * Serializable wrong-title entry keyed by homework and question id, with wrongTitleStatus
 * defaulting to -1.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class PreWrongTitle(var wrongTitleStatus: Int=-1,
                         var homeworkId: String="",
                         var questionId: String="") : Serializable
