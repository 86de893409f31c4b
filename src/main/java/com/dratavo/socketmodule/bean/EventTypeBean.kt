/*
 * Holds an event type code, defaulting to 4, and a user id, empty by default.
 */
package com.dratavo.socketmodule.bean

data class EventTypeBean(
    /**
     * 事件类型
     */
    var eventType: Int = 4,
    //用户Id
    var userId:String = "",
)
