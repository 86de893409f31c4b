/*
 * Defines two distinct compile-time integer constants, 1 and 2, grouped as toolbar type codes.
 */
package cn.com.dratavo.a_common.app.widget.page.toolbar

object ToolbarConfig {
    const val TYPE_SIMPLE_IMG = 1
    const val TYPE_SIMPLE_TV = 2
}
