/*
 * Glide bitmap transformation that keeps the top strip of an image at the full source width, with
 * a height chosen so the crop has the requested output's aspect ratio. Equality, hash code and
 * disk cache key all come from one fixed ID, so every instance counts as the same transformation
 * for cache lookups.
 */
package cn.com.dratavo.a_common.app.util

import android.graphics.Bitmap

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * @desc：只绘制图片上部分区域
 */
class CropTopGlideTransform : BitmapTransformation() {
    private val ID = "com.bumptech.glide.transformations.CropTopGlideTransform"
    private val ID_BYTES: ByteArray

    init {
        val charSet = Charset.forName("UTF-8")
        ID_BYTES = ID.toByteArray(charSet)
    }

    override fun transform(
        pool: BitmapPool,
        source: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val originWidth = source.width
        val originHeight = source.height

        //宽度不变 根据切图的宽度与图片的宽度计算出切图的高度
        val cropHeight = (originWidth * outHeight) / outWidth

        //只取图片的上部分
        val x = 0
        val y = 0
        val width = originWidth
        // A source shorter than cropHeight is kept at its full height, so the result can be
        // shorter than the target ratio.
        val height = if (originHeight > cropHeight) cropHeight else originHeight //高度为切图的高度

        //摘取图片的上部分作为新图
        return Bitmap.createBitmap(source, x, y, width, height)
    }

    /**
     * Any two instances are equal, which matches the shared hash and cache key.
     */
    override fun equals(other: Any?): Boolean {
        return other is CropTopGlideTransform
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    /**
     * Only the ID bytes go into the cache key, so no instance parameters affect it.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }
}
