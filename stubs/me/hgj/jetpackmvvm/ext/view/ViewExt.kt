// Stand-in for JetpackMvvm's ext.view helpers (me.hgj.jetpackmvvm): debounced click listener and trimmed text.
package me.hgj.jetpackmvvm.ext.view

import android.view.View
import android.widget.TextView

/** Click listener that ignores a second click on the same view within [interval] ms. */
fun View.setOnClickListenerNoRepeat(interval: Long = 500, action: (view: View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (lastClickTime != 0L && now - lastClickTime < interval) return@setOnClickListener
        lastClickTime = now
        action(it)
    }
}

fun TextView.textStringTrim(): String = text.toString().trim()
