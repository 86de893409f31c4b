/*
 * Manages a single pen connection as a singleton that holds the app context, one active client,
 * one registered callback and a one-shot connect listener. init must run before connect, because
 * connect reads the lateinit context. Each connect disconnects any existing client and builds a
 * new one. The new client's internal callback forwards every event to the registered callback. It
 * also resolves the one-shot listener on the first connect-state change or disconnect.
 */
package cn.com.melvonex.dmpenengine

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.Context
import cn.com.melvonex.dmpenengine.ble.core.AvaBleClient
import cn.com.melvonex.dmpenengine.ble.core.AvaBleSender
import cn.com.melvonex.dmpenengine.callback.DmPenCallback
import cn.com.melvonex.dmpenengine.entity.AvaBluetoothDevice
import cn.com.melvonex.dmpenengine.entity.DmPenConnectState
import cn.com.melvonex.dmpenengine.utils.AvaLogUtil
import cn.com.melvonex.dmpenserversdk.info.BaseInfo
import cn.com.melvonex.dmpenserversdk.info.BatteryInfo
import cn.com.melvonex.dmpenserversdk.info.PointInfo

/**
 * 连接画笔的管理类
 */
object AvaBleManager {

    /**
     * Set only by init, so calling connect before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAppContext: Context

    private var mDmPenClient: AvaBleClient? = null

    private var mDmPenCallback: DmPenCallback? = null

    /**
     * Pending result for the latest connect call; it is set to null after the first success or
     * failure, so the listener hears at most one outcome.
     */
    private var mOnConnectStateListener: OnConnectStateListener? = null

    /**
     * 初始化
     * printLoopLog:是否打印一些循环日志
     */
    fun init(context: Application, printLoopLog: Boolean) {
        mAppContext = context
        AvaBleSender.startLooping()
        AvaLogUtil.setLogEnable(printLoopLog)
    }

    /**
     * 反初始化
     */
    fun deInit() {
        AvaLogUtil.log("SDK.deInit()")
        AvaBleSender.stopLooping()
    }

    /**
     * 注册监听器
     */
    fun registerDmPenCallback(dmPenCallback: DmPenCallback) {
        mDmPenCallback = dmPenCallback
    }

    /**
     * 注销监听器（只注销仍在注册的那一个）
     */
    fun unregisterDmPenCallback(dmPenCallback: DmPenCallback) {
        // Compared with ==, so a stale callback that was already replaced leaves the current one
        // registered.
        if (mDmPenCallback == dmPenCallback) mDmPenCallback = null
    }

    /**
     * 开始连接
     */
    fun connect(mtu: Int, dev: BluetoothDevice, onConnectStateListener: OnConnectStateListener) {
        connect(mtu, AvaBluetoothDevice.Builder(dev).build(), onConnectStateListener)
    }

    private fun connect(mtu: Int, avaBluetoothDevice: AvaBluetoothDevice, onConnectStateListener: OnConnectStateListener) {
        if (mDmPenClient != null) {
            AvaLogUtil.log("连接前，先断开原来的连接：${mDmPenClient?.mDevice?.rawDevice?.address}")
            mDmPenClient?.disconnect()
            // Sleeps 500 ms on the calling thread between disconnecting the old client and
            // creating the new one.
            try {
                Thread.sleep(500)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Replacing the listener here drops any earlier pending listener without notifying it.
        mOnConnectStateListener = onConnectStateListener
        mDmPenClient = AvaBleClient(mAppContext, mtu, avaBluetoothDevice, object : DmPenCallback() {
            override fun onConnectChanged(client: AvaBleClient, connectState: DmPenConnectState) {
                mDmPenCallback?.onConnectChanged(client, connectState)
                if (mOnConnectStateListener != null) {
                    // Any state other than CONNECT_SUCCESS counts as a failure, for example a
                    // failed connection attempt.
                    if (connectState == DmPenConnectState.CONNECT_SUCCESS) {
                        mOnConnectStateListener?.onSuccess()
                    } else {
                        mOnConnectStateListener?.onFail(false)
                    }
                    mOnConnectStateListener = null
                }
            }

            override fun onDisConnect(client: AvaBleClient, status: Int, newState: Int) {
                mDmPenCallback?.onDisConnect(client, status, newState)
                // A disconnect that arrives before any connect-state change also resolves the
                // pending listener as a failure.
                if (mOnConnectStateListener != null) {
                    mOnConnectStateListener?.onFail(false)
                    mOnConnectStateListener = null
                }
            }

            override fun onPointsChanged(client: AvaBleClient, pointInfoList: ArrayList<PointInfo>) {
                mDmPenCallback?.onPointsChanged(client, pointInfoList)
            }

            override fun onBaseInfoUpdated(client: AvaBleClient, baseInfo: BaseInfo) {
                mDmPenCallback?.onBaseInfoUpdated(client, baseInfo)
            }

            override fun onBatteryInfoUpdated(client: AvaBleClient, batteryInfo: BatteryInfo) {
                mDmPenCallback?.onBatteryInfoUpdated(client, batteryInfo)
            }
        })
        mDmPenClient?.connect()
    }

    /**
     * 主动断开连接
     */
    fun disConnect() {
        if (mDmPenClient != null) {
            AvaLogUtil.log("主动断开连接：${mDmPenClient?.mDevice?.rawDevice?.address}")
            // Reports -100 as both status and newState, and does so before the client disconnects.
            // The client reference is kept, so a later connect disconnects it again.
            mDmPenCallback?.onDisConnect(mDmPenClient!!, -100, -100)
        }
        mDmPenClient?.disconnect()
    }

    /**
     * 获取基础信息
     */
    fun getBaseInfo() {
        // Does nothing if connect was never called.
        mDmPenClient?.getBaseInfo()
    }

    /**
     * 连接状态回调
     */
    interface OnConnectStateListener {

        fun onSuccess()

        /**
         * Within this manager, onFail is only ever passed false.
         */
        fun onFail(scanFail: Boolean)

    }
}
