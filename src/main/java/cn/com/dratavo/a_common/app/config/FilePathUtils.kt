/*
 * Builds storage directory paths for each category under one app-specific root, and deletes old
 * files from some of them. Each public getter passes a fixed folder name to createFolder.
 * createFolder finds the root through getRootFileDir, creates the folder if it is missing, and
 * returns the path string. clearFileDir uses those same getters, so calling it also creates any
 * folder it cleans.
 */
package cn.com.dratavo.a_common.app.config

import android.content.Context
import android.os.Environment
import cn.com.dratavo.a_common.app.application.BaseApplication
import java.io.File

/**
 * @description: 文件路径管理工具类
 * @ClassFullName cn.com.dratavo.a_common.app.config.FilePathUtils
 */
object FilePathUtils {
    private const val PATH_LOG = "log"
    private const val PATH_CRASH = "crashInfo"
    private const val PATH_HEAD_PHOTO = "headPhoto"
    private const val PATH_TRAJECTORY = "trajectory"
    private const val PATH_TRAJECTORY_LIVE = "trajectoryLive"
    private const val PATH_APK = "apk"
    private const val PATH_WRONG = "wrongPdf"
    private const val PATH_RESOURCE_FILE = "resourceFile"

    fun getLogPath(context: Context): String {
        return createFolder(context, PATH_LOG)
    }

    fun getCrashPath(context: Context): String {
        return createFolder(context, PATH_CRASH)
    }

    fun getAvatarPath(context: Context): String {
        return createFolder(context, PATH_HEAD_PHOTO)
    }
    fun getTrajectoryPath(context: Context): String {
        return createFolder(context, PATH_TRAJECTORY)
    }
    fun getLiveTrajectoryPath(context: Context): String {
        return createFolder(context, PATH_TRAJECTORY_LIVE)
    }
    fun getApkPath(context: Context): String {
        return createFolder(context, PATH_APK)
    }

    /**
     * With downloadSuccess false the folder name is empty, so the result is the root path plus a
     * trailing separator rather than the wrongPdf subfolder.
     */
    fun getWrongPath(context: Context,downloadSuccess: Boolean = false): String {
        return createFolder(context, if (downloadSuccess) PATH_WRONG else "")
    }

    fun getResourceFilePath(context: Context): String {
        return createFolder(context, PATH_RESOURCE_FILE)
    }

    private fun createFolder(context: Context, folderName: String): String {
        return try {
            val absolutePath = getRootFileDir(context).absolutePath
            val path = absolutePath + File.separator + folderName
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            path
        } catch (e: Exception) {
            // Only a thrown exception leads here. The category folder name is then dropped, so
            // every getter would return the same internal files directory.
            context.filesDir.absolutePath
        }
    }

    /**
     * External app-specific storage is used only when media is mounted and getExternalFilesDir
     * returns non-null. Otherwise internal filesDir is the root.
     */
    private fun getRootFileDir(context: Context): File {
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            context.getExternalFilesDir(null) ?: context.filesDir
        } else {
            context.filesDir
        }
    }

    /**
     * Deletes files older than seven days from the crash, log and both trajectory folders. The
     * apk, avatar, wrongPdf and resource folders are left as they are.
     */
    fun clearFileDir() {
        clearFileDir(File(getCrashPath(BaseApplication.app)), 7)
        clearFileDir(File(getLogPath(BaseApplication.app)), 7)
        clearFileDir(File(getTrajectoryPath(BaseApplication.app)), 7)
        clearFileDir(File(getLiveTrajectoryPath(BaseApplication.app)), 7)
    }

    /**
     * 删除方法 这里只会删除某个文件夹下的文件，如果传入的directory是个文件，将不做处理
     */
    private fun clearFileDir(file: File, days: Int) {
        try {
            if (days > 0) {
                if (file.exists() && file.isDirectory) {
                    if (file.listFiles() != null && file.listFiles().size > 0) {
                        file.listFiles().forEach {
                            val diff = System.currentTimeMillis() - it.lastModified()
                            // Example: with days = 7 the limit is 604,800,000 ms. A file modified
                            // eight days ago is deleted, and one with a future timestamp gives a
                            // negative diff and is kept. Subdirectories are never entered or
                            // removed.
                            if (diff > days * 24 * 60 * 60 * 1000 && diff >= 0 && it.isFile) {
                                it.delete()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
