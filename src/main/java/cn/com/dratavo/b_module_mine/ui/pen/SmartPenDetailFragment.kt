package cn.com.dratavo.b_module_mine.ui.pen

/**
 * Bundle key under which a BluetoothDeviceWrapper is put as a Parcelable for the detail screen.
 */
const val BLUETOOTH_DEVICE_WRAPPER = "bluetooth_device_wrapper"
/**
 * FROM carries CONNECT or SWITCH so the detail screen knows which screen opened it.
 */
const val FROM = "from"
const val CONNECT = "connect"
const val SWITCH = "switch"
const val CURRENT_PEN_MAC = "current_pen_mac"
const val HOME = "HomeFragment"
const val MINE = "MineFragment"
