/*
 * Holds the guide page count that GuideActivity uses for its pager.
 */
@file:JvmName("GuideActivityKt")

package cn.com.dratavo.b_module_main.ui.activity

const val GUIDE_PAGE_COUNT = 4
