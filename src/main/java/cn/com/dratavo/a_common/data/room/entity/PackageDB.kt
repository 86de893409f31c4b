/*
 * Room entity for the PackageDB table that AppDatabase's version-2 migration creates; failTime
 * defaults to 0, matching that column's NOT NULL.
 */
package cn.com.dratavo.a_common.data.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * No index is declared on msgId, so several rows may share one msgId.
 */
@Entity(
    tableName = "PackageDB"
)
data class PackageDB(

    @PrimaryKey(autoGenerate = true)
    val uid: Int = 0, // 主键ID,自增长

    @ColumnInfo(name = "msgId")
    var msgId: String,

    @ColumnInfo(name = "userId")
    var userId: String? = null,

    @ColumnInfo(name = "mac")
    var mac: String? = null,

    @ColumnInfo(name = "page")
    var page: String? = null,

    @ColumnInfo(name = "packStr")
    var packStr: String? = null,

    @ColumnInfo(name = "failTime")
    var failTime: Int = 0,

    )
