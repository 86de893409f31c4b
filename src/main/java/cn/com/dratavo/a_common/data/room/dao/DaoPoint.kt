/*
 * Room access to stored stroke lines: insert, read the oldest rows by uid, count, and delete by a
 * list of message ids or by one row.
 */
package cn.com.dratavo.a_common.data.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import cn.com.dratavo.a_common.data.room.entity.CompleteLineBeanDB

/**
 * 笔迹(一笔一行)表操作
 */
@Dao
abstract class DaoPoint {

    @Insert
    abstract fun insert(bean: CompleteLineBeanDB)

    /**
     * 按写入顺序取最早的limit条
     */
    @Query("SELECT * FROM CompleteLineBeanDB ORDER BY uid ASC LIMIT :limit")
    abstract fun selectLimit(limit: Int): List<CompleteLineBeanDB>?

    @Query("SELECT COUNT(*) FROM CompleteLineBeanDB")
    abstract fun selectCount(): Int

    @Query("DELETE FROM CompleteLineBeanDB WHERE msgId IN (:msgIds)")
    abstract fun deleteByIds(msgIds: List<String>)

    /**
     * LIMIT 1 yields one row even when several share a msgId, or null when none match.
     */
    @Query("SELECT * FROM CompleteLineBeanDB WHERE msgId = :msgId LIMIT 1")
    abstract fun findByMsgId(msgId: String): CompleteLineBeanDB?

    @Delete
    abstract fun deleteLine(bean: CompleteLineBeanDB)

    /**
     * 没有对应的行(null)时不删除
     */
    fun delete(bean: CompleteLineBeanDB?) {
        // A null argument is ignored, so a findByMsgId miss can be passed straight in.
        bean?.let { deleteLine(it) }
    }
}
