// Stand-in for JetpackMvvm's KtxActivityManger (me.hgj.jetpackmvvm): the stack of live activities (filled by BaseApp).
package me.hgj.jetpackmvvm.ext.lifecycle

import android.app.Activity
import java.util.LinkedList

object KtxActivityManger {

    private val mActivityList = LinkedList<Activity>()

    /** The most recently created activity that is still alive. */
    val currentActivity: Activity?
        get() = synchronized(mActivityList) { mActivityList.peekLast() }

    fun pushActivity(activity: Activity) {
        synchronized(mActivityList) {
            mActivityList.remove(activity)
            mActivityList.add(activity)
        }
    }

    fun popActivity(activity: Activity) {
        synchronized(mActivityList) { mActivityList.remove(activity) }
    }

    /** Finishes every activity but [activity]. */
    fun finishAllActivityExclude(activity: Activity) {
        val others = synchronized(mActivityList) { mActivityList.filter { it !== activity } }
        others.forEach { if (!it.isFinishing) it.finish() }
    }
}
