/*
 * Declares access to notification_configs: a lookup by package name that returns null when no row
 * matches, a save that replaces any row with the same package name, a query that lists every row,
 * and a delete of all rows.
 */
package com.peltevel.notify.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface NotificationConfigDao {
    @Query("SELECT * FROM notification_configs WHERE packageName = :packageName")
    suspend fun getConfig(packageName: String): NotificationConfig?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveConfig(config: NotificationConfig)

    @Query("SELECT * FROM notification_configs")
    suspend fun getAllConfigs(): List<NotificationConfig>

    @Query("DELETE FROM notification_configs")
    suspend fun clearAll()
}
