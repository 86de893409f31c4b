/*
 * Holds the socket server host and port as compile-time constants.
 */
package cn.com.dratavo.a_common.socket

object SocketBaseConfig {
    const val SOCKET_IP = "socket-server.example"
    const val PORT = 61774 //端口
}
