package cn.com.dratavo.a_common.app.util

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * File kind and MIME type from the file name's extension.
 */
object FileTypeUtil {

    private val IMAGE = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
    private val VIDEO = setOf("mp4", "3gp", "avi", "mkv", "mov", "flv", "wmv", "rmvb", "m4v", "mpeg", "mpg")

    private val MIME = mapOf(
        "pdf" to "application/pdf",
        "doc" to "application/msword",
        "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "xls" to "application/vnd.ms-excel",
        "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "ppt" to "application/vnd.ms-powerpoint",
        "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "txt" to "text/plain",
        "zip" to "application/zip",
        "apk" to "application/vnd.android.package-archive",
        "mp3" to "audio/mpeg",
        "wav" to "audio/x-wav",
        "jpg" to "image/jpeg",
        "jpeg" to "image/jpeg",
        "png" to "image/png",
        "gif" to "image/gif",
        "bmp" to "image/bmp",
        "webp" to "image/webp",
        "mp4" to "video/mp4",
        "3gp" to "video/3gpp",
        "avi" to "video/x-msvideo",
        "mov" to "video/quicktime"
    )

    private fun extension(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        val name = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
        return if (name.contains('.')) name.substringAfterLast('.').lowercase(Locale.ROOT) else ""
    }

    fun isImage(url: String?): Boolean = extension(url) in IMAGE

    fun isVideo(url: String?): Boolean = extension(url) in VIDEO

    /** The MIME type of [path], or any type when the extension is unknown. */
    fun getMIMEType(path: String?): String {
        val ext = extension(path)
        return MIME[ext] ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
    }
}
