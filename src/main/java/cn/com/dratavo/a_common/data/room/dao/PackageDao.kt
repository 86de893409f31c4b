/*
 * Room access for queued packets. failTime counts failures, and only rows at 0 are handed out, one
 * at a time, oldest uid first.
 */
package cn.com.dratavo.a_common.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import cn.com.dratavo.a_common.data.room.entity.PackageDB

/**
 * 待发送包表操作；failTime > 0 的包(发送失败或不属于当前用户)不再发送
 */
@Dao
interface PackageDao {

    /**
     * 重新开始发送时，之前标记失败的包恢复为待发送
     */
    @Query("UPDATE PackageDB SET failTime = 0")
    fun updateAllPackage()

    /**
     * 最早的一个待发送包
     */
    @Query("SELECT * FROM PackageDB WHERE failTime = 0 ORDER BY uid ASC LIMIT 1")
    fun findFirstPackage(): List<PackageDB>?

    @Query("DELETE FROM PackageDB WHERE msgId = :msgId")
    fun delete(msgId: String)

    /**
     * Adds one per call, so two failures leave 2; updateAllPackage resets all rows to 0.
     */
    @Query("UPDATE PackageDB SET failTime = failTime + 1 WHERE msgId = :msgId")
    fun updatePackageFail(msgId: String)

    /**
     * Failed rows are counted too.
     */
    @Query("SELECT COUNT(*) FROM PackageDB")
    fun selectCount(): Int

    @Insert
    fun insert(bean: PackageDB)
}
