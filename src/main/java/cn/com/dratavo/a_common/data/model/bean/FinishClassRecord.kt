/*
 * Serializable page of ClassRecordBean items plus its paging counts; every field is required.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable
import java.util.ArrayList

data class FinishClassRecord(
    val pageCount: Int,
    val pageIndex: Int,
    val pageSize: Int,
    val recordCount: Int,
    val data: ArrayList<ClassRecordBean>
): Serializable
