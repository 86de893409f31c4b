/*
 * Receiver for AvaBleClient's events. Every method gets the reporting client, so one callback can
 * serve several pens. Handshake results come through onConnectChanged, and link loss through
 * onDisConnect with the raw GATT status and new state.
 */
package cn.com.melvonex.dmpenengine.callback

import cn.com.melvonex.dmpenengine.ble.core.AvaBleClient
import cn.com.melvonex.dmpenengine.entity.DmPenConnectState
import cn.com.melvonex.dmpenserversdk.info.BaseInfo
import cn.com.melvonex.dmpenserversdk.info.BatteryInfo
import cn.com.melvonex.dmpenserversdk.info.PointInfo

/**
 * 点阵笔事件回调
 */
abstract class DmPenCallback {

    abstract fun onConnectChanged(client: AvaBleClient, connectState: DmPenConnectState)

    abstract fun onDisConnect(client: AvaBleClient, status: Int, newState: Int)

    abstract fun onPointsChanged(client: AvaBleClient, pointInfoList: ArrayList<PointInfo>)

    abstract fun onBaseInfoUpdated(client: AvaBleClient, baseInfo: BaseInfo)

    abstract fun onBatteryInfoUpdated(client: AvaBleClient, batteryInfo: BatteryInfo)
}
