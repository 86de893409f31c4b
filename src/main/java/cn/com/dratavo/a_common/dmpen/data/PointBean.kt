/*
 * Carries one pen point: its coordinates, a command code and a source type.
 */
package cn.com.dratavo.a_common.dmpen.data

data class PointBean (
    var x: Float,
    var y: Float,
    var cmd: Int,
    /** 0-主动请求，1-笔离线缓存，2-时间变更 */
    var type: Int = 0
)
