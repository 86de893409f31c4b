/*
 * Saves pen point lists as a line-based text file and reads such files back into RawPoint lists.
 * Each point becomes an "x,y,TAG" line, and bare "PD" and "PU" marker lines bracket each stroke.
 * Reading takes pen state from those markers and from list position, not from the tag. Both
 * methods swallow I/O errors, so a failed read returns whatever was parsed before the error.
 */
package cn.com.melvonex.dmpenengine.utils

import android.os.Environment
import android.util.Log

import cn.com.melvonex.dmpenserversdk.info.PointInfo
import cn.com.melvonex.dmpenserversdk.info.RawPoint

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

/** 点迹获取与转换工具 */
object AvaFileUtil {
    private const val TAG = "AvaFileUtil"

    private var mFileFolderName = "AvaDot"
    /**
     * Computed once, when the object is first used: the external storage root plus "/AvaDot".
     */
    val FILE_FOLDER = android.os.Environment.getExternalStorageDirectory()
        .toString() + "/" + mFileFolderName

    /**
     * 存储哀溪文件
     */
    fun savePointInfoList(
        file: File,
        pointInfoList: ArrayList<PointInfo>
    ) {
        try {
            val outputStreamWriter =
                BufferedWriter(OutputStreamWriter(FileOutputStream(file)))
            var x: Int
            var y: Int
            var responseSource: String?
            for (pointInfo in pointInfoList) {
                x = pointInfo.x
                y = pointInfo.y
                responseSource = pointInfo.responseSource
                // cmd 2 starts a stroke: a point at 10,20 is written as a "PD" line followed by
                // "10,20,PD".
                if (pointInfo.cmd == 2) {
                    Log.i(TAG, "savePointInfoList down")
                    outputStreamWriter.write("PD")
                    outputStreamWriter.newLine()
                    outputStreamWriter.write("$x,$y,PD")
                    outputStreamWriter.newLine()
                } else if (pointInfo.cmd == 3) {
                    Log.i(TAG, "savePointInfoList up")
                    outputStreamWriter.write("$x,$y,PU")
                    outputStreamWriter.newLine()
                    outputStreamWriter.write("PU")
                    outputStreamWriter.newLine()
                } else {
                    Log.i(TAG, "savePointInfoList move")
                    outputStreamWriter.write("$x,$y,MOVE")
                    outputStreamWriter.newLine()
                }
            }
            outputStreamWriter.flush()
        } catch (e: IOException) {
        }
    }


    /**
     * 根据哀溪文件转换为RawPoint并传出，用于渲染保存
     */
    fun getRawPointList(file: File): ArrayList<RawPoint> {
        // Example: the lines "PD", "10,20,PD", "30,40,MOVE", "50,60,PU" and "PU" yield PD at
        // 10,20, MOVE at 30,40 and, once the marker relabels it, PU at 50,60.
        val rawPointList = ArrayList<RawPoint>()
        var lineCount = 0
        var bPD = false
        try {
            val outputStreamWriter =
                BufferedReader(InputStreamReader(FileInputStream(file)))
            var line: String?

            while (outputStreamWriter.readLine().also { line = it } != null) {
                lineCount++
                if (line!!.contains(",")) {
                    Log.i(TAG, "line $line")
                    // Splits on commas or single spaces; a line with fewer than two fields is
                    // skipped.
                    val split = line!!.split(",| ".toRegex()).toTypedArray()
                    if (split.size < 2) {
                        continue
                    }
                    // A field that is not an integer throws, is logged and drops just that line;
                    // points above 15360 in x or 19200 in y are dropped silently.
                    try {
                        val x = split[0].toInt()
                        val y = split[1].toInt()
                        if (x > 15360 || y > 19200) {
                            continue
                        }
                        val rawPoint = RawPoint(x, y, "null", false, lineCount)
                        // The first point in the list is always pen down, even with no PD marker
                        // before it; after that, a point is PD only right after a marker.
                        if (rawPointList.size == 0) {
                            bPD = true
                        }
                        if (bPD) {
                            rawPoint.cmd = "PD"
                            bPD = false
                        } else {
                            rawPoint.cmd = "MOVE"
                        }
                        rawPointList.add(rawPoint)
                    } catch (e: java.lang.Exception) {
                        Log.i(TAG, "throw line $line,e = $e")
                    }
                } else if (line!!.contains("PU")) {
                    Log.i(TAG, "PU")
                    // Marks the last point as pen up; a "PU" before any point is ignored.
                    if (rawPointList.isNotEmpty()) rawPointList[rawPointList.size - 1].cmd = "PU"
                } else if (line!!.contains("PD")) {
                    Log.i(TAG, "PD")
                    bPD = true
                } else if (line!!.contains("==********==")) {
                    Log.i(TAG, "==********==")
                    if (rawPointList.isNotEmpty()) rawPointList[rawPointList.size - 1].cmd = "PU"
                    bPD = true
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return rawPointList
    }
}
