/*
 * Reads, observes and writes the single settings row with id 1.
 */
package com.peltevel.notify.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GlobalSettingsDao {
    /**
     * Returns null until a row with id 1 has been saved.
     */
    @Query("SELECT * FROM global_settings WHERE id = 1")
    suspend fun getSettings(): GlobalSettings?

    @Query("SELECT * FROM global_settings WHERE id = 1")
    fun getSettingsFlow(): Flow<GlobalSettings?>

    /**
     * `REPLACE` overwrites every column of an existing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveSettings(settings: GlobalSettings)

    /**
     * Changes only this column; if no row exists, nothing is updated.
     */
    @Query("UPDATE global_settings SET lastSelectedTab = :tabIndex WHERE id = 1")
    suspend fun updateLastSelectedTab(tabIndex: Int)
}
