/*
 * Declares the Room database over the three entity tables at schema version 8 and hands out one
 * shared instance per process, built on first request under a lock. Callers reach each table only
 * through the three DAO getters.
 */
package com.peltevel.notify.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [NotificationConfig::class, GlobalSettings::class, CachedApp::class], version = 8, exportSchema = true)
abstract class AppDatabase : RoomDatabase() {
    abstract fun notificationConfigDao(): NotificationConfigDao
    abstract fun globalSettingsDao(): GlobalSettingsDao
    abstract fun cachedAppDao(): CachedAppDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the check inside the lock catches a thread that built one while this call
            // waited.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // The file path comes from the caller's context, but the builder gets the
                // application context, so the shared instance keeps no shorter-lived context.
                val dbFile = context.getDatabasePath("notify_database.db")
                // When the stored version differs and no migration path exists, Room drops and
                // recreates every table, so all stored configs, settings and cached apps are lost.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    dbFile.absolutePath
                )
                .fallbackToDestructiveMigration(true)
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
