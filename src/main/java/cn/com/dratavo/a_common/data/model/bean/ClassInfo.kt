/*
 * Holds one row of a sectioned list; isHeader, required by SectionEntity, marks whether the row is
 * a header rather than an item.
 */
package cn.com.dratavo.a_common.data.model.bean

import cn.com.melvonex.dmpenserversdk.info.PointInfo
import com.chad.library.adapter.base.entity.SectionEntity

/**
 * Only pointList is a var, so points can be added after construction.
 */
data class ClassInfo(
    val code: String = "",

    val id: String = "",

    val signatureUrl: String = "",

    val studentNo: String = "",

    val userId: String = "",

    val userName: String = "",

    val lessonName: String = "",

    val signatureTrajectory: String = "",

    val width: Int = 0,

    val height: Int = 0,

    val xOffset: Int = 0,

    val yOffset: Int = 0,

    var pointList: ArrayList<PointInfo> = arrayListOf(),

    override val isHeader: Boolean = false
) : SectionEntity
