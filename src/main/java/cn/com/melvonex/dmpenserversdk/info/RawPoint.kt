/*
 * Holds one point of a writing trace: its coordinates, an action string, a deleted flag and a line
 * value. clone makes a fresh copy through the constructor.
 */
package cn.com.melvonex.dmpenserversdk.info

class RawPoint(
    x: Int,
    y: Int,
    cmd: String,
    isDelete: Boolean,
    line: Int
) : Cloneable {
    var x // 描述书写轨迹的X坐标
            = 0
    var y //描述书写轨迹的Y坐标
            = 0
    var cmd //书写轨迹的动作 ACTION_DOWN ACTION_MOVE ACTION_UP
            : String
    var isDelete = false //书写内容是否删除
    var line //书写轨迹的二码行
            = 0

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): RawPoint {
        return RawPoint(x, y, cmd, isDelete, line)
    }

    override fun toString(): String {
        // Only the coordinates are printed.
        return " {$x, $y}"
    }

    /**
     * The init block runs after the field initialisers, so the constructor arguments replace the
     * zero and false defaults.
     */
    init {
        this.x = x
        this.y = y
        this.cmd = cmd
        this.isDelete = isDelete
        this.line = line
    }
}
