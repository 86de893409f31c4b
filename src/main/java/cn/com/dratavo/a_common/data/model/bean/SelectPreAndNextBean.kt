/*
 * Serializable pair of previous and next PreWrongTitle entries, each defaulting to its own fresh
 * instance.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class SelectPreAndNextBean(var preWrongTitle: PreWrongTitle=PreWrongTitle(),
                                var nextWrongTitle: PreWrongTitle=PreWrongTitle()):Serializable {
}
