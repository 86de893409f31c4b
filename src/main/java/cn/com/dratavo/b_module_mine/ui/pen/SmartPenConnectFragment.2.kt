package cn.com.dratavo.b_module_mine.ui.pen

/**
 * Bundle key for a Bluetooth device passed into the connect screen.
 */
const val BLUETOOTH_DEVICE="bluetoothDevice"
