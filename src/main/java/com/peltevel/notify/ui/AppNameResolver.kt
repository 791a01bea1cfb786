/*
 * Finds a readable name for a package. It tries this device's cached app list first, then the
 * system label, and falls back to the last segment of the package name.
 */
package com.peltevel.notify.ui

import android.content.Context
import com.peltevel.notify.db.AppDatabase

suspend fun resolveAppName(context: Context, db: AppDatabase, packageName: String): String {
    // Last segment of the package name, used when no label can be found
    val rawFallback = packageName.split(".").lastOrNull() ?: packageName

    return try {
        val prefs = context.getSharedPreferences("notify_prefs", Context.MODE_PRIVATE)
        val deviceId = prefs.getString("unique_device_id", "") ?: ""
        val cachedApps = db.cachedAppDao().getAll(deviceId)
        val cached = cachedApps.find { it.packageName == packageName }

        if (cached != null) return cached.name

        val pm = context.packageManager
        val appInfo = pm.getApplicationInfo(packageName, 0)
        pm.getApplicationLabel(appInfo).toString()
    } catch (e: Exception) {
        rawFallback
    }
}
