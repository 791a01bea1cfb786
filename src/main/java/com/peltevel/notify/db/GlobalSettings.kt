/*
 * Defines the one-row Room table of app-wide settings. Every field has a default, and the id
 * defaults to 1, the only row the settings DAO reads, so `GlobalSettings()` can be saved as the
 * initial row.
 */
package com.peltevel.notify.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "global_settings")
data class GlobalSettings(
    @PrimaryKey val id: Int = 1,
    val isAppEnabled: Boolean = true,
    val language: String = "cs",
    val disableWhenDisplayActive: Boolean = true,
    val minBatteryLevel: Int = 15,
    val nightModeStart: String = "22:00",
    val nightModeEnd: String = "07:00",
    val isNightModeEnabled: Boolean = true,
    val isNotificationsEnabled: Boolean = true,
    val isTtsEnabled: Boolean = true,
    val lastSelectedTab: Int = 0
)
