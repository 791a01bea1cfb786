package com.peltevel.notify.util

import android.content.Context
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Asks the update server for the newest version: a JSON document with versionCode, versionName,
 * changelog and updateUrl. Its address is the "update_server_url" preference.
 */
class UpdateChecker(private val context: Context) {

    /**
     * Returns the offered version when its versionCode is newer than the installed one; null when
     * it is not, or when the server cannot be reached or answers something else.
     */
    suspend fun checkForUpdates(): UpdateInfo? = withContext(Dispatchers.IO) {
        try {
            val prefs = context.getSharedPreferences("NotifyPrefs", Context.MODE_PRIVATE)
            val url = URL(prefs.getString(SERVER_URL_KEY, DEFAULT_SERVER_URL))
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            val json = try {
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                connection.disconnect()
            }
            val installed = PackageInfoCompat.getLongVersionCode(
                context.packageManager.getPackageInfo(context.packageName, 0)
            )
            if (json.getLong("versionCode") > installed) {
                UpdateInfo(json.getString("versionName"), json.getString("changelog"), json.getString("updateUrl"))
            } else null
        } catch (e: Exception) {
            Log.e("UpdateCheck", "Update check failed: ${e.message}")
            null
        }
    }

    companion object {
        const val SERVER_URL_KEY = "update_server_url"

        // The stand-in server in stubs/ serves this address on this machine.
        const val DEFAULT_SERVER_URL = "http://localhost:8080/update.json"
    }
}
