/*
 * Adds an ImageView extension that loads a URL through Glide with every disk cache strategy
 * enabled. The result goes to a custom view target that shows the drawable on success, the given
 * resource on failure, and the placeholder when cleared.
 */
package cn.com.dratavo.a_common.app.ext.view

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

fun ImageView.loadUrl(url: String, @DrawableRes drawableRes: Int = 0) {
    Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).let {
        // A zero resource means no placeholder, so the request builder passes through unchanged.
        if (drawableRes!=0) it.placeholder(drawableRes) else it
    }.into(object : CustomViewTarget<ImageView, Drawable>(this@loadUrl) {
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            this@loadUrl?.setImageDrawable(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            // The same resource serves as the failure image, even when it is zero.
            this@loadUrl?.setImageResource(drawableRes)
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            this@loadUrl.setImageDrawable(placeholder)
        }

    })
}
