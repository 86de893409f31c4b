package cn.com.dratavo.a_common.app.util

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream

/**
 * Scoped-storage helper: copies a file from the app's sandbox to a shared-storage uri.
 */
object File12Utils {

    /** Copies [path] into [uri]; false when the uri is null or the copy fails. */
    fun copySandFileToExternalUri(context: Context, path: String, uri: Uri?): Boolean {
        if (uri == null) return false
        val file = File(path)
        if (!file.exists()) return false
        return try {
            val output = context.contentResolver.openOutputStream(uri) ?: return false
            output.use { out ->
                FileInputStream(file).use { input -> input.copyTo(out) }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
