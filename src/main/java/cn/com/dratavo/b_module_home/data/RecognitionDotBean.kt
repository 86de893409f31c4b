/*
 * Holds a resource page identifier with its list of point records.
 */
package cn.com.dratavo.b_module_home.data

import cn.com.melvonex.dmpenserversdk.info.PointInfo

import java.util.ArrayList

class RecognitionDotBean(
    var resourcePage: String,
    var pointList: ArrayList<PointInfo>
)
