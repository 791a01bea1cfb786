/*
 * Room DAO for cached_apps: getAll returns only rows matching the given deviceId, insertAll
 * replaces any row with the same packageName, and clearAll empties the table for every device.
 */
package com.peltevel.notify.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CachedAppDao {
    @Query("SELECT * FROM cached_apps WHERE deviceId = :deviceId")
    suspend fun getAll(deviceId: String): List<CachedApp>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(apps: List<CachedApp>)

    @Query("DELETE FROM cached_apps")
    suspend fun clearAll()
}
