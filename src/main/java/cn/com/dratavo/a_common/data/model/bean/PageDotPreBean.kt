/*
 * Holds a page string together with a mutable list of PointInfo entries.
 */
package cn.com.dratavo.a_common.data.model.bean

import cn.com.melvonex.dmpenserversdk.info.PointInfo
import java.io.Serializable
import java.util.ArrayList

/**
 * pointList has no default, so every caller must pass a list.
 */
data class PageDotPreBean(var page: String="",
                          var pointList: ArrayList<PointInfo>) : Serializable
