/*
 * Room entity for the cached_apps table: one row per packageName, tagged with a deviceId.
 */
package com.peltevel.notify.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cached_apps")
data class CachedApp(
    @PrimaryKey val packageName: String,
    val name: String,
    val deviceId: String
)
