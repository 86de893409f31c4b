/*
 * Groups a beginning class record with a finish record; revExpiredDate defaults to zero.
 */
package cn.com.dratavo.a_common.data.model.bean

import java.io.Serializable

data class ClassRecordResultBean constructor(
    val revExpiredDate: Int = 0,
    val beginningClassRecord: ClassRecordBean,
    val finishClassRecord: FinishClassRecord
): Serializable
