/*
 * Holds the bundle key marking navigation from the switch screen.
 */
@file:JvmName("SmartPenSwitchFragmentKt")

package cn.com.dratavo.b_module_mine.ui.pen

const val FROMSWITCH = "fromswitch"
