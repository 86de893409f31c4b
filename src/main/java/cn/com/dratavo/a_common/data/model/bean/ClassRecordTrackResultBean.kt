/*
 * Combines a class duration string with one page of track records.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class ClassRecordTrackResultBean constructor(
    val classDuration: String,
    val page: ClassRecordTrackPageBean
): Serializable
