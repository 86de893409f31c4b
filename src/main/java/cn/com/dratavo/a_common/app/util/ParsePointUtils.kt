/*
 * Turns the "{x,y,cmd}_" text written by FileOperationUtils back into PointInfo lists. One
 * parseTrajectory overload scales coordinates and tags the page, while the other reads raw values.
 * parseTrajectoryToLine groups the scaled points into strokes by their cmd. Malformed numbers are
 * not caught, so a NumberFormatException reaches the caller.
 */
package cn.com.dratavo.a_common.app.util

import android.text.TextUtils

import cn.com.melvonex.dmpenserversdk.info.PointInfo

object ParsePointUtils {

    /**
     * 解析轨迹 分割划线
     */
    fun parseTrajectoryToLine(
        res: String,
        resourcePage: String,
        xScale: Int,
        yScale: Int
    ): ArrayList<ArrayList<PointInfo>> {
        val pointsList = ArrayList<ArrayList<PointInfo>>()
        val points = parseTrajectory(res, resourcePage, xScale, yScale)
        var pointInfoList = ArrayList<PointInfo>()
        // A cmd of 2 opens a stroke, 3 closes it, and any other value continues it. For example,
        // cmds 2,1,3,2,1 give the single stroke [2,1,3], because points after the last 3 are never
        // added to pointsList.
        for (pointInfo in points) {
            when (pointInfo.cmd) {
                2 -> { //划线开始
                    // A 2 that arrives while a stroke is still open first saves the open stroke,
                    // so a missing end marker does not merge two strokes.
                    if (!pointInfoList.isEmpty()) {
                        pointsList.add(pointInfoList)
                        pointInfoList = ArrayList()
                    }
                    pointInfoList.add(pointInfo)
                }
                3 -> { //划线结束
                    pointInfoList.add(pointInfo)
                    if (!pointInfoList.isEmpty()) {
                        pointsList.add(pointInfoList)
                        pointInfoList = ArrayList()
                    }
                }
                else -> { //一条划线中
                    pointInfoList.add(pointInfo)
                }
            }
        }
        return pointsList
    }

    /**
     * 解析轨迹
     */
    fun parseTrajectory(
        res: String,
        resourcePage: String,
        xScale: Int,
        yScale: Int
    ): ArrayList<PointInfo> {
        val pointsInfoList = ArrayList<PointInfo>()
        if (res.isEmpty()) return pointsInfoList
        //{428,3575,2}_{428,3620,1}_{1,352,0}_{1,276,0}_{0,68,3}
        val str = res.split("_")
        str.forEach {
            // Empty pieces, such as the one after the trailing "_", are skipped.
            if (it.isNotEmpty()) {
                val strArr = it.replace("{", "").replace("}", "").split(",")
                val pointInfo = PointInfo()
                // Only coordinates are scaled: "{428,3575,2}" with xScale 2 and yScale 3 gives x
                // 856, y 10725 and cmd 2.
                pointInfo.x = strArr[0].toInt() * xScale
                pointInfo.y = strArr[1].toInt() * yScale
                pointInfo.cmd = strArr[2].toInt()
                pointInfo.responseSource = ""
                pointInfo.resourcePage = resourcePage
                pointsInfoList.add(pointInfo)
            }
        }
        return pointsInfoList
    }


    /**
     * Unlike the scaling overload, this returns null for empty input and leaves coordinates,
     * responseSource and resourcePage as PointInfo sets them.
     */
    fun parseTrajectory(res: String): ArrayList<PointInfo>? {
        if (TextUtils.isEmpty(res)) {
            return null
        }
        //{428,3575,2}_{428,3620,1}_{1,352,0}_{1,276,0}_{0,68,3}
        val str = res.split("_".toRegex()).toTypedArray()
        val pointsInfoList = ArrayList<PointInfo>()

        if (str.isNotEmpty()) {
            for (s in str) {
                if (s.isNotEmpty()) {
                    // Drops the first and last character on the assumption that each piece is
                    // wrapped in braces; a piece that was just "{}" is skipped.
                    val point = s.substring(1, s.length - 1)
                    if (TextUtils.isEmpty(point)) continue
                    val strArr = point.split(",".toRegex()).toTypedArray()
                    val pointInfo = PointInfo()
                    pointInfo.x = Integer.valueOf(strArr[0])
                    pointInfo.y = Integer.valueOf(strArr[1])
                    pointInfo.cmd = Integer.valueOf(strArr[2])
                    pointsInfoList.add(pointInfo)
                }
            }
        } else {
            val point = res.substring(1, res.length - 1)
            val strArr = point.split(",".toRegex()).toTypedArray()
            if (TextUtils.isEmpty(point)) return pointsInfoList
            val pointInfo = PointInfo()
            pointInfo.x = Integer.valueOf(strArr[0])
            pointInfo.y = Integer.valueOf(strArr[1])
            pointInfo.cmd = Integer.valueOf(strArr[2])
            pointsInfoList.add(pointInfo)
        }

        return pointsInfoList
    }
}
