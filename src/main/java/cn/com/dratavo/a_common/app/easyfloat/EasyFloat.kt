package cn.com.dratavo.a_common.app.easyfloat

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.com.dratavo.a_common.R
import cn.com.dratavo.a_common.app.easyfloat.floatingview.PenUploadView
import java.lang.ref.WeakReference

/**
 * In-app floating view: once shown, every activity that comes to the front (except the
 * black-listed ones) gets a [PenUploadView] with id penUploadView on top of its content, at the
 * right edge. dismiss stops that and removes the views.
 */
object EasyFloat {

    private val blackList = ArrayList<Class<*>>()
    private val attached = ArrayList<WeakReference<Activity>>()
    private var callbacks: Application.ActivityLifecycleCallbacks? = null

    fun blackList(list: List<Class<*>>): EasyFloat {
        blackList.clear()
        blackList.addAll(list)
        return this
    }

    fun show(activity: Activity) {
        attach(activity)
        if (callbacks != null) return
        callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) = attach(activity)
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                attached.removeAll { it.get() == null || it.get() == activity }
            }
        }
        activity.application.registerActivityLifecycleCallbacks(callbacks)
    }

    fun dismiss(activity: Activity) {
        callbacks?.let { activity.application.unregisterActivityLifecycleCallbacks(it) }
        callbacks = null
        attached.forEach { ref -> ref.get()?.let { remove(it) } }
        attached.clear()
        remove(activity)
    }

    private fun attach(activity: Activity) {
        if (blackList.any { it.isInstance(activity) }) return
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        if (content.findViewById<PenUploadView>(R.id.penUploadView) != null) return
        val view = PenUploadView(activity).apply { id = R.id.penUploadView }
        content.addView(
            view,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END or Gravity.CENTER_VERTICAL
            )
        )
        attached.add(WeakReference(activity))
    }

    private fun remove(activity: Activity) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        content.findViewById<PenUploadView>(R.id.penUploadView)?.let { content.removeView(it) }
    }
}
