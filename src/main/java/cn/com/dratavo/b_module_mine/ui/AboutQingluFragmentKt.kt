/*
 * Values for the type argument that AboutQingluFragment passes to the help screen.
 */
package cn.com.dratavo.b_module_mine.ui

const val TYPE_HELP = 1
const val TYPE_PROTOCOL = 2
