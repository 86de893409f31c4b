/*
 * Helpers for the app's local files: creating a folder under the app's files directory, reading a
 * file's first line, appending pen points or page info as text records, and copying a file through
 * channels. Every stream opened here is closed through closeIO in a finally block. I/O failures
 * are printed rather than thrown, so callers learn of a failure only from a null result or a false
 * return.
 */
package cn.com.dratavo.a_common.app.util

import android.content.Context
import android.text.TextUtils
import android.util.Log

import cn.com.melvonex.dmpenserversdk.info.PointInfo
import cn.com.dratavo.a_common.data.model.bean.PageDetailInfo

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.channels.FileChannel

object FileOperationUtils {

    private const val TAG = "FileOperationUtils"

    /**
     * 创建文件夹(已存在则直接使用): 应用文件目录下的 folderName[/subFolder], 返回其绝对路径
     */
    fun createOrExistsDir(context: Context, folderName: String, subFolder: String = ""): String {
        // Uses the external app-specific files directory, and falls back to the internal filesDir
        // when that is null. For example, folderName "track" with subFolder "p1" gives
        // <root>/track/p1.
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        val dir = File(root, if (subFolder.isEmpty()) folderName else folderName + File.separator + subFolder)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    /**
     * 读取文件
     */
    fun readFile(filename: String): String? {
        // An empty name gives an empty string, while a missing file or a read error gives null.
        if (TextUtils.isEmpty(filename)) {
            return ""
        }
        val file = File(filename)
        if (!file.exists()) {
            Log.e("downLoadTrajectory", "${file.absoluteFile}文件不存在")
            return null
        }
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader(filename))
            // Only the first line is returned, which fits the writers below, since they append
            // records without line breaks.
            return reader.readLine()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            closeIO(reader)
        }
        return null
    }

    /**
     * Closes each argument in turn and skips nulls. Close failures are swallowed, so one failing
     * stream does not stop the rest from closing.
     */
    private fun closeIO(vararg closeables: Closeable?) {
        for (closeable in closeables) {
            if (closeable == null) continue
            try {
                closeable.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 批量把轨迹保存到文件里面
     * 使用 _ 将每个点分离
     */
    fun savePointList(
        file: File,
        pointInfoList: ArrayList<PointInfo>
    ) {
        var bw: BufferedWriter? = null
        try {
            bw =
                BufferedWriter(
                    OutputStreamWriter(
                        FileOutputStream(
                            file,
                            true
                        )
                    )
                ) // true是追加
            for (pointInfo in pointInfoList) {
                // Each point becomes "{x,y,cmd}_", the format that ParsePointUtils.parseTrajectory
                // splits back into points.
                bw.write("{" + pointInfo.x + "," + pointInfo.y + "," + pointInfo.cmd + "}_")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeIO(bw)
        }
    }

    fun savePageDetailInfo(file: File, pageDetailInfo: PageDetailInfo) {
        var bw: BufferedWriter? = null
        try {
            bw =
                BufferedWriter(
                    OutputStreamWriter(
                        FileOutputStream(file, true)
                    )
                ) // true是追加
            // The JSON is followed by the "_AppLocalInfo_" marker, which separates records
            // appended to the same file.
            bw.write(GsonUtils.toJson<PageDetailInfo>(pageDetailInfo) + "_AppLocalInfo_")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeIO(bw)
        }
    }

    fun copyFileFast(inFile: File, outFile: File): Boolean {
        var inC: FileChannel? = null
        var outC: FileChannel? = null
        try {
            inC = FileInputStream(inFile).channel
            // This stream is opened without append, so an existing outFile is overwritten.
            outC = FileOutputStream(outFile).channel
            inC!!.transferTo(0, inC.size(), outC)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            closeIO(inC, outC)
        }

    }
}
