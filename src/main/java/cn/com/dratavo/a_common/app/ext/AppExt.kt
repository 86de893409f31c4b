package cn.com.dratavo.a_common.app.ext

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import java.io.File

/**
 * Opens the page routed at [path] as the new root of the app (the current screens are closed),
 * as the login, guide and main switches need.
 */
fun nav(activity: Activity, path: String, bundle: Bundle? = null) {
    ARouter.getInstance().build(path)
        .with(bundle)
        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        .navigation(activity)
}

fun Activity.nav(path: String) {
    nav(this, path)
}

fun nav(fragment: Fragment, @IdRes resId: Int, bundle: Bundle? = null) {
    fragment.nav(resId, bundle)
}

fun navUp(fragment: Fragment) {
    fragment.navUp()
}

/**
 * Runs [action] with the new text after every change.
 */
fun TextView.afterTextChange(action: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            action(s.toString())
        }
    })
}

/**
 * Wraps this view in a LoadSir holder with the given empty, loading and error pages; content is
 * shown first and a click on a state page calls [retry].
 */
fun View.reInitLoadsir(
    emptyCallback: Callback,
    loadingCallback: Callback,
    errorCallback: Callback,
    retry: () -> Unit
): LoadService<Any> {
    return LoadSir.Builder()
        .addCallback(emptyCallback)
        .addCallback(loadingCallback)
        .addCallback(errorCallback)
        .setDefaultCallback(SuccessCallback::class.java)
        .build()
        .register(this) { retry() }
}

@JvmName("reInitLoadsirOf")
fun reInitLoadsir(
    view: View,
    emptyCallback: Callback,
    loadingCallback: Callback,
    errorCallback: Callback,
    retry: () -> Unit
): LoadService<Any> = view.reInitLoadsir(emptyCallback, loadingCallback, errorCallback, retry)

/**
 * Item click that ignores clicks coming within [interval] ms of the last accepted one.
 */
fun BaseQuickAdapter<*, *>.setNbOnItemClickListener(
    interval: Long = 500,
    action: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit
) {
    var lastClickTime = 0L
    setOnItemClickListener { adapter, view, position ->
        val now = System.currentTimeMillis()
        if (now - lastClickTime >= interval) {
            lastClickTime = now
            action(adapter, view, position)
        }
    }
}

/**
 * Name of the process [pid], read from /proc; null when it cannot be read.
 */
fun getProcessName(pid: Int): String? {
    return try {
        File("/proc/$pid/cmdline").readText().trim { it <= ' ' || it == '\u0000' }.ifEmpty { null }
    } catch (e: Exception) {
        null
    }
}
