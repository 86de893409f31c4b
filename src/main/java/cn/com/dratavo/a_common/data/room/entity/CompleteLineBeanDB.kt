package cn.com.dratavo.a_common.data.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique msgId index rejects a second row with the same msgId unless the insert's conflict
 * strategy resolves it.
 */
@Entity(
    tableName = "CompleteLineBeanDB",
    indices = [Index(value = ["msgId"], unique = true)]
)
data class CompleteLineBeanDB(

    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0, // 主键ID,自增长

    // 坐标点集合
    @ColumnInfo(name = "pointListStr")
    var pointListStr: String? = null,

    // 每页对应详情
    @ColumnInfo(name = "pageInfoStr")
    var pageInfoStr: String? = null,

    /**
     * 页面信息组合
     */
    @ColumnInfo(name = "msgId")
    var msgId: String,
)
