/*
 * Provides one process-wide Room database holding the videos table, and hands out its DAO. Callers
 * read the companion's database property. That property first asks PatchProxy whether a
 * replacement result is supplied. Otherwise it returns a lazily built instance that
 * DatabaseFactory creates on first access.
 */
package com.galbelix.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.database.dao.VideoItemDao
import com.galbelix.database.entity.VideoItemEntity
import com.xiaomi.bn.utils.coreutils.ApplicationStatus

@Database(entities = [VideoItemEntity::class], version = 5)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getVideoItemDao(): VideoItemDao

    companion object {
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null
        /**
         * SYNCHRONIZED lazy means concurrent first reads build the database only once, and every
         * later read reuses that instance.
         */
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DatabaseFactory.createDatabase() }

        val database: AppDatabase
            get() {
                val patchProxyResult = PatchProxy.proxy(
                    emptyArray<Any>(), this, quickRedirect,
                    false, 7339, emptyArray<Class<*>>(),
                    AppDatabase::class.java
                )
                return if (patchProxyResult.isSupported) patchProxyResult.result as AppDatabase else instance
            }
    }

    internal object DatabaseFactory {
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null
        fun createDatabase(): AppDatabase {
            val patchProxyResult = PatchProxy.proxy(
                emptyArray<Any>(), this, quickRedirect,
                false, 7340, emptyArray<Class<*>>(),
                AppDatabase::class.java
            )
            if (patchProxyResult.isSupported) {
                return patchProxyResult.result as AppDatabase
            }
            val context =
                ApplicationStatus.getApplicationContext()
                    .applicationContext // application context, so no Activity is held
            // No migrations are registered, so fallbackToDestructiveMigration makes a schema
            // version change drop and recreate the tables. Stored rows are lost rather than the
            // open failing.
            return Room.databaseBuilder(context, AppDatabase::class.java, "island_database")
                .addMigrations()
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
