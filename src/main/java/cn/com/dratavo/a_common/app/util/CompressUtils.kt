package cn.com.dratavo.a_common.app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/**
 * Thumbnail helpers: decode an image scaled down to a fixed width, write it as JPEG.
 */
object CompressUtils {

    private const val THUMBNAIL_WIDTH = 480

    /** Decodes [path] scaled to at most [THUMBNAIL_WIDTH] px wide; null when it is no image. */
    fun compressWithWidth(path: String): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        var sampleSize = 1
        while (options.outWidth / (sampleSize * 2) >= THUMBNAIL_WIDTH) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        val sampled = BitmapFactory.decodeFile(path, options) ?: return null
        if (sampled.width <= THUMBNAIL_WIDTH) return sampled
        val height = (sampled.height.toLong() * THUMBNAIL_WIDTH / sampled.width).toInt().coerceAtLeast(1)
        val scaled = Bitmap.createScaledBitmap(sampled, THUMBNAIL_WIDTH, height, true)
        if (scaled != sampled) sampled.recycle()
        return scaled
    }

    /** Writes [bitmap] to [path] as JPEG of [quality], then recycles it. */
    fun writeToFileAndRelease(bitmap: Bitmap?, path: String, quality: Int): Boolean {
        if (bitmap == null) return false
        return try {
            File(path).parentFile?.mkdirs()
            FileOutputStream(path).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            bitmap.recycle()
        }
    }
}
