/*
 * Defines the Room database for the CompleteLineBeanDB and PackageDB tables, reached through
 * DaoPoint and PackageDao. One instance is built lazily, under a lock, on first access using the
 * application context. It permits queries on the main thread. It registers MIGRATION_1_2 so
 * version-1 files gain the PackageDB table without losing existing rows.
 */
package cn.com.dratavo.a_common.data.room.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import cn.com.dratavo.a_common.app.application.BaseApplication
import cn.com.dratavo.a_common.data.room.dao.DaoPoint
import cn.com.dratavo.a_common.data.room.dao.PackageDao
import cn.com.dratavo.a_common.data.room.entity.CompleteLineBeanDB
import cn.com.dratavo.a_common.data.room.entity.PackageDB

@Database(entities = [CompleteLineBeanDB::class, PackageDB::class],
    version = 2,
    exportSchema = true)

abstract class AppDatabase: RoomDatabase() {

    companion object{

        /**
         * 数据库名称
         */
        const val NAME = "SmartHomeworkForStudent.db"


        val instance : AppDatabase by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Room.databaseBuilder(
                BaseApplication.app,
                AppDatabase::class.java, NAME
            )
            .allowMainThreadQueries()
            // 第1版升级到第2版的迁移方案
            .addMigrations(MIGRATION_1_2)
            .build()
        }

        /**
         * 版本1到版本2的迁移:新建 PackageDB 表
         */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The SQL must match the PackageDB entity's columns, nullability and autoincrement
                // key exactly, or Room's schema check after migration throws when the database
                // opens.
                database.execSQL("CREATE TABLE `PackageDB` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `msgId` TEXT NOT NULL, `userId` TEXT, `mac` TEXT, `page` TEXT, `packStr` TEXT, `failTime` INTEGER NOT NULL)")
            }
        }
    }

    abstract fun daoPoint() : DaoPoint

    abstract fun packageDao(): PackageDao

}
