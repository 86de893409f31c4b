/*
 * Glide-based image loading for ImageView: a plain load that uses the GIF decoder for urls ending
 * in .gif, a load with a top-anchored crop, and a merge that downloads several images and stacks
 * them vertically into one bitmap. The merge runs its blocking Glide downloads on Dispatchers.IO
 * inside the given lifecycle scope and switches to Main only to set the result on the view.
 */
package cn.com.dratavo.a_common.app.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.ImageView
import androidx.lifecycle.LifecycleCoroutineScope
import cn.com.dratavo.a_common.app.util.CropTopGlideTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun ImageView.loadUrl(url: String, drawableRes: Int = 0) {
    // Only a literal lowercase .gif suffix selects the GIF decoder; any other url loads as a
    // static image.
    if (url.endsWith(".gif")) {
        Glide.with(context)
            .asGif()
            .load(url)
            .placeholder(drawableRes)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(this)
    } else {
        Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(drawableRes)
            .dontAnimate()
            .into(this)
    }
}


//合并图片
fun ImageView.loadUrlByCombine(lifecycleCoroutineScope: LifecycleCoroutineScope, urls: ArrayList<String>) {
    lifecycleCoroutineScope.launch {
        // runCatching swallows any download or decode failure, so the view stays unchanged.
        runCatching {
            withContext(Dispatchers.IO) {
                var width = 0
                var height = 0
                var bitmapList: ArrayList<Bitmap> = ArrayList()
                urls.forEach { bitmap ->
                    val submit = Glide.with(context).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(bitmap).submit()
                    // get blocks until the bitmap is decoded, so the images are fetched one after
                    // another in list order.
                    val get = submit.get()
                    if (get.width > width) {
                        width = get.width
                    }
                    height += get.height
                    bitmapList.add(get)
                    // This is true only after the last url, so the merge runs once; an empty list
                    // never merges or sets anything.
                    if (bitmapList.size >= urls.size) {
                        // Width is the widest image and height is the sum of all heights, e.g.
                        // 300x100 and 200x150 give 300x250, and narrower images leave white on
                        // their right.
                        val combinedBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
                        //画板
                        val canvas = Canvas(combinedBmp)
                        //背景颜色
                        canvas.drawColor(Color.WHITE)

                        //绘制
                        var heightTop = 0f
                        bitmapList.forEach { item ->
                            //绘制图片
                            canvas.drawBitmap(item, 0f, heightTop, null)
                            heightTop = heightTop + item.height
                            canvas.save()
                            canvas.restore()
                        }

                        withContext(Dispatchers.Main) {
                            setImageBitmap(combinedBmp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * ImageView加载居上裁剪图片
 */
fun ImageView.loadUrlByCropTop(url: String) {
    Glide.with(context).
        load(url).
        diskCacheStrategy(DiskCacheStrategy.DATA).
        transform(CropTopGlideTransform()).
        dontAnimate().
        into(this)
}
