/*
 * Builds the app's single screen: a bottom navigation bar with three tabs (apps, settings, info)
 * drawn in Compose, plus an optional update dialog. On creation it blocks to load the stored
 * global settings row, creating a default row if none exists, and applies that row's language and
 * last selected tab. Tab changes are saved back to the settings DAO so the next launch reopens the
 * same tab. Each resume stores the current time under "last_unlock_time" in the "NotifyPrefs"
 * preferences and sends a cancel-all action to AudioDispatcherService.
 */
package com.peltevel.notify

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.lifecycleScope
import com.peltevel.notify.db.AppDatabase
import com.peltevel.notify.db.GlobalSettings
import com.peltevel.notify.service.AudioDispatcherService
import com.peltevel.notify.ui.AppListScreen
import com.peltevel.notify.ui.InfoScreen
import com.peltevel.notify.ui.SettingsScreen
import com.peltevel.notify.ui.theme.NotifyTheme
import com.peltevel.notify.util.UpdateChecker
import com.peltevel.notify.util.UpdateInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Waits three seconds before checking for updates, then shows the dialog only when the
        // checker returns a non-null result.
        lifecycleScope.launch {
            delay(3000)
            val checker = UpdateChecker(this@MainActivity)
            val updateInfo = checker.checkForUpdates()
            if (updateInfo != null) {
                showUpdateDialog(this@MainActivity, updateInfo)
            }
        }

        val db = AppDatabase.getDatabase(this)
        // Runs on the main thread so the UI below can start from real settings; on an empty table
        // it saves a default GlobalSettings and uses that.
        val settings = runBlocking {
            var g = db.globalSettingsDao().getSettings()
            if (g == null) {
                g = GlobalSettings()
                db.globalSettingsDao().saveSettings(g)
            }
            g
        }

        // Check if it's the first run of the app to open Info tab
        val prefs = getSharedPreferences("NotifyPrefs", MODE_PRIVATE)
        val isFirstRun = prefs.getBoolean("is_first_run", true)
        if (isFirstRun) {
            prefs.edit().putBoolean("is_first_run", false).apply()
            // The settings value above was read before this write, so on first run the Info tab
            // shows up only after produceState reloads the row.
            runBlocking {
                db.globalSettingsDao().updateLastSelectedTab(2)
            }
        }

        val appLocale = LocaleListCompat.forLanguageTags(settings.language)
        // The locale is set only when it differs from the current one, because setting the
        // application locales can recreate the activity.
        if (AppCompatDelegate.getApplicationLocales() != appLocale) {
            AppCompatDelegate.setApplicationLocales(appLocale)
        }

        enableEdgeToEdge()

        setContent {
            NotifyTheme {
                // Starts with the settings loaded above, then reloads the row once in a coroutine,
                // falling back to defaults if it is missing.
                val settingsState = produceState(settings) {
                    value = db.globalSettingsDao().getSettings() ?: GlobalSettings()
                }
                
                val g = settingsState.value
                // Keyed on g, so the selected tab resets to the stored value whenever a new
                // settings object arrives, for example after the reload above.
                var selectedItem by remember(g) { mutableIntStateOf(g.lastSelectedTab) }
                
                val screens = listOf(
                    Screen(stringResource(R.string.apps_tab), Icons.Default.Apps),
                    Screen(stringResource(R.string.settings_tab), Icons.Default.Settings),
                    Screen(stringResource(R.string.info_tab), Icons.Default.Info)
                )

                Scaffold(
                    bottomBar = {
                        NavigationBar {
                            screens.forEachIndexed { index, screen ->
                                NavigationBarItem(
                                    selected = selectedItem == index,
                                    onClick = { 
                                        selectedItem = index
                                        lifecycleScope.launch {
                                            // Persists the tab index so the next launch restores
                                            // it; the list order here sets the index: 0 apps, 1
                                            // settings, 2 info.
                                            db.globalSettingsDao().updateLastSelectedTab(index)
                                        }
                                    },
                                    icon = { Icon(screen.icon, contentDescription = screen.title) },
                                    label = { Text(screen.title) }
                                )
                            }
                        }
                    }
                ) { innerPadding ->
                    Box(modifier = Modifier.padding(innerPadding)) {
                        // Any stored index outside 0 to 2 leaves the content area empty.
                        when (selectedItem) {
                            0 -> AppListScreen()
                            1 -> SettingsScreen()
                            2 -> InfoScreen()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Record the unlock time and cancel all pending audio sequences.
        lifecycleScope.launch {
            val prefs = getSharedPreferences("NotifyPrefs", MODE_PRIVATE)
            prefs.edit().putLong("last_unlock_time", System.currentTimeMillis()).apply()
            
            // The service handles this action string to drop pending audio sequences.
            val intent = Intent(this@MainActivity, AudioDispatcherService::class.java).apply {
                action = "ACTION_CANCEL_ALL_SEQUENCES"
            }
            // If starting a foreground service throws, a plain startService is tried; a failure
            // there is ignored, so the cancel may silently not happen.
            try {
                startForegroundService(intent)
            } catch (e: Exception) {
                try {
                    startService(intent)
                } catch (e2: Exception) {}
            }
        }
    }
}

/**
 * Shows an AlertDialog whose positive button opens the update link in a viewer, and whose negative
 * button only closes the dialog.
 */
fun showUpdateDialog(context: Context, info: UpdateInfo) {
    val title = context.getString(R.string.update_available_title)
    val header = context.getString(R.string.update_whats_new)
    // With versionName "1.2" the message begins with the title, a colon and 1.2, then a blank
    // line, the what's-new header, and the changelog on the lines after it.
    val message = "$title: ${info.versionName}\n\n$header\n${info.changelog}"

    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(context.getString(R.string.update_btn_update)) { _, _ ->
            try {
                // If no app can handle the link or the URL is malformed, the exception is only
                // logged and the dialog closes.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(info.updateUrl))
                context.startActivity(intent)
            } catch (e: Exception) {
                Log.e("UpdateCheck", "Browser open error: ${e.message}")
            }
        }
        .setNegativeButton(context.getString(R.string.update_btn_skip), null)
        .show()
}
