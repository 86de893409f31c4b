/*
 * Holds one page of track entries with its index, size, page count and record total.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class ClassRecordTrackPageBean constructor(
    val pageIndex: Int,
    val pageSize: Int,
    val pageCount: Int,
    val recordCount: Int,
    val data: ArrayList<ClassRecordTrackBean>
): Serializable
