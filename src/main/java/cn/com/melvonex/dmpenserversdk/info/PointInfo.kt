package cn.com.melvonex.dmpenserversdk.info

/**
 * 点信息，与 dotmatrixpensdk 的 PointInfo 是同一个类
 */
typealias PointInfo = cn.com.melvonex.dotmatrixpensdk.info.PointInfo
