package cn.com.dratavo.b_module_login.ui.fragment

/**
 * One minute in milliseconds, ticked down in INTERVAL steps of one second, so 60 ticks.
 */
const val COUNT_TIME = 1000 * 60L
const val INTERVAL = 1000L
