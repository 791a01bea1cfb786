/*
 * Defines a per-app notification settings row in notification_configs, keyed by package name, with
 * default values used when fields are left out.
 */
package com.peltevel.notify.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notification_configs")
data class NotificationConfig(
    @PrimaryKey val packageName: String,
    val soundResId: Int = 0,
    val useVibration: Boolean = false,
    val vibrationPattern: String = "100,50,100",
    val useTts: Boolean = false,
    val ttsReadAppName: Boolean = false,
    val isEnabled: Boolean = true,
    val repeatType: Int = 0,
    val repeatSchema: String = "1,2,3,4,5,10,15" // Comma-separated values
)
