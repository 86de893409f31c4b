package cn.com.melvonex.dmpenserversdk.info

/**
 * 电量信息，battery 0~100
 */
class BatteryInfo(var battery: Int = 0)
