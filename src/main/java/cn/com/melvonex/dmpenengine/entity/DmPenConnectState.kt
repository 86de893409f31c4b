/*
 * Handshake outcome that AvaBleClient passes to DmPenCallback.onConnectChanged.
 */
package cn.com.melvonex.dmpenengine.entity

/**
 * 连接状态
 */
enum class DmPenConnectState {
    CONNECT_SUCCESS,
    CONNECT_FAIL
}
