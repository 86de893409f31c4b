/*
 * Plain holder for a named integer option with a selection flag.
 */
package cn.com.dratavo.b_module_home.data

data class OptionBean(
    val name: String = "",
    val value: Int = 1,
    var isSelected:Boolean = false
)
