/*
 * Socket server reply holding an event type and status; status 0 counts as success.
 */
package cn.com.dratavo.a_common.data.model.bean.socket

data class BaseSocketServerBean(var eventType: Int, var status: Int, var userId: String = "",var msgId:String ="") {
    fun isSucccess(): Boolean {
        return status == 0
    }
}
