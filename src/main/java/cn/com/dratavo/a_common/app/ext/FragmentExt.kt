/*
 * Fragment helpers for Navigation and toasts: every nav variant looks up the NavController that
 * hosts the fragment and navigates to a destination id, catching IllegalArgumentException. With
 * finish set, nav first pops back to the graph's innermost start destination, and it falls back to
 * the plain two-argument nav if that navigation throws.
 */
package cn.com.dratavo.a_common.app.ext

import android.os.Bundle
import android.util.Log
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import cn.com.dratavo.a_common.app.util.ToastUtil

/**
 * 跳到指定页面
 */
fun Fragment.nav(@IdRes resId: Int, bundle: Bundle?) {
    try {
        // An unknown id or an action that can't be reached from here throws at this call; the
        // error is only logged and no navigation happens.
        NavHostFragment.findNavController(this).navigate(resId, bundle)
    } catch (e: IllegalArgumentException) {
        Log.e("nav", "跳转出错")
    }
}

fun Fragment.nav(@IdRes resId: Int) {
    nav(resId, null)
}

/**
 * 返回上一级页面
 */
fun Fragment.navUp() {
    NavHostFragment.findNavController(this).navigateUp()
}

/**
 * @param resId 跳转目标页面
 * @param finish true是否要销毁当前页面
 */
fun Fragment.nav(@IdRes resId: Int, bundle: Bundle?, finish: Boolean) {
    try {
        var navOptions: NavOptions? = null
        val navController = NavHostFragment.findNavController(this)
        if (finish) {
            val startDestinationNode  = findStartDestination(navController.graph)
            if (null != startDestinationNode) {
                // With inclusive false, the pages above the start destination are popped but the
                // start destination itself stays.
                navOptions = NavOptions.Builder().setPopUpTo(startDestinationNode.id, false).build()
            }
        }
        navController.navigate(resId, bundle, navOptions)
    } catch (e: IllegalArgumentException) {
        // 带出栈选项跳转失败时，改用普通跳转
        nav(resId, bundle)
    }
}

private fun findStartDestination(graph: NavGraph): NavDestination {
    var startDestination: NavDestination = graph
    // Nested graphs are descended level by level, e.g. a root graph that starts at a sub-graph
    // which starts at a home fragment yields the home fragment.
    while (startDestination is NavGraph) {
        val parent = startDestination
        startDestination = parent.findNode(parent.startDestinationId)!!
    }
    return startDestination
}


fun Fragment.showToast(msgRes: Int) = ToastUtil.showShort(msgRes)

fun Fragment.showToast(msgRes: String) {
    // Empty text shows no toast.
    if (msgRes.isNotEmpty()) ToastUtil.showShort(msgRes)
}
