/*
 * Holds one pen point with integer x and y coordinates and a cmd code.
 */
package cn.com.dratavo.dotmatrix_use.data

data class PointBean(
    var x: Int,
    var y: Int,
    var cmd: Int
)
