package cn.com.melvonex.dmpenserversdk.info

/**
 * 笔的基础信息（电量、剩余空间、版本号等），与 dotmatrixpensdk 的 BaseInfo 是同一个类
 */
typealias BaseInfo = cn.com.melvonex.dotmatrixpensdk.info.BaseInfo
