package cn.com.dratavo.a_common.app.util

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Glide image loading with a placeholder while loading and an error image (by default the
 * placeholder) when it fails.
 */
object GlideUtil {

    @JvmOverloads
    fun loadUrl(imageView: ImageView, url: String?, placeholder: Int, error: Int = placeholder) {
        Glide.with(imageView.context)
            .load(url)
            .placeholder(placeholder)
            .error(error)
            .into(imageView)
    }
}
