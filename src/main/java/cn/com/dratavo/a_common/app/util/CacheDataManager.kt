/*
 * Recursively deletes or sizes a directory tree and formats a byte count with a 1024-based unit.
 */
package cn.com.dratavo.a_common.app.util

import java.io.File
import java.math.BigDecimal

/**
 * 清除缓存 递归删除目录及其中所有文件
 * @param dir
 * 目录
 */
private fun deleteDir(dir: File): Boolean {
    // Children are deleted depth-first, and the first failure returns false at once. Anything
    // already removed stays deleted and the rest stays in place.
    if (dir.isDirectory) {
        var children = dir.list()
        //递归删除目录中的子目录下
        for (i in children.indices) {
            var success = deleteDir(File(dir, children[i]))
            if (!success) {
                return false
            }
        }
    }
    // 目录此时为空,删除
    return dir.delete()
}

/**
 * 获取指定文件夹内所有文件大小的和
 *
 * @param file file
 * @return size Long类型 大小
 */
fun getFolderSize(file: File?): Long {
    // Sums file lengths recursively. Any exception, such as listFiles returning null for a plain
    // file or an unreadable directory, is printed and the sum so far is returned, so a plain file
    // reports 0.
    var size: Long = 0
    if (file != null) {
        try {
            var fileList = file.listFiles()
            for (i in fileList.indices) {
                // 如果下面还有文件
                if (fileList.get(i).isDirectory) {
                    size = size + getFolderSize(fileList.get(i))
                } else {
                    size = size + fileList.get(i).length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return size
}

/**
 * 格式化单位
 *
 * @param size
 * @return
 */
fun getFormatSize(size: Double): String? {
    // Each step divides by 1024 and stops at the first unit where the value is at least 1. For
    // example, 1536 gives 1.5 kilobytes, printed as "1.50KB", while 500 stays "500.0Byte".
    val kiloByte = size / 1024
    if (kiloByte < 1) { // Byte
        return size.toString() + "Byte"
    }
    val megaByte = kiloByte / 1024
    if (megaByte < 1) { // KB
        var result1 = BigDecimal(kiloByte.toString())
        return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
            .toPlainString() + "KB"
    }
    val gigaByte = megaByte / 1024
    if (gigaByte < 1) { // MB
        var result2 = BigDecimal(megaByte.toString())
        return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
            .toPlainString() + "MB"
    }
    val teraBytes = gigaByte / 1024
    if (teraBytes < 1) { // GB
        val result3 = BigDecimal(gigaByte.toString())
        return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
            .toPlainString() + "GB"
    }
    val result4 = BigDecimal(teraBytes)
    return (result4.setScale(2, BigDecimal.ROUND_HALF_UP)
        .toPlainString() + "TB")
}
