/*
 * Renders a scrollable Compose settings form bound to a SettingsViewModel, where every control
 * reads the current settings snapshot and writes back by handing updateSettings a copy-transform
 * of that snapshot. Switches toggle boolean flags, a slider sets the minimum battery level, and a
 * dropdown changes the app language and then restarts the process. When night mode is on, two
 * buttons open a native time picker through showTimePicker, which parses and produces "HH:mm"
 * strings.
 */
package com.peltevel.notify.ui

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Process
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import com.peltevel.notify.R
import com.peltevel.notify.db.GlobalSettings
import java.util.Locale
import kotlin.math.roundToInt

@Composable
fun SettingsScreen(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // remember without keys keeps one view model instance only while this composable stays in
    // composition; leaving the screen or recreating the activity builds a new one from the current
    // context.
    val viewModel: SettingsViewModel = remember { SettingsViewModel(context) }
    // Because settings is a delegated State, each new emission recomposes the form with fresh
    // values.
    val settings by viewModel.settings.collectAsState()
    val scrollState = rememberScrollState()

    // Menu open state is local UI state only and is never persisted.
    var expandedLang by remember { mutableStateOf(false) }
    
    // Keys are the codes stored in settings.language; mapOf keeps insertion order, so this order
    // is the menu order. It is rebuilt on every recomposition because stringResource must be
    // called inside composition.
    val languages = mapOf(
        "cs" to "🇨🇿 ${stringResource(R.string.lang_cs)}",
        "en" to "🇬🇧 ${stringResource(R.string.lang_en)}",
        "de" to "🇩🇪 ${stringResource(R.string.lang_de)}",
        "es" to "🇪🇸 ${stringResource(R.string.lang_es)}",
        "fr" to "🇫🇷 ${stringResource(R.string.lang_fr)}"
    )

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.settings_global_title),
            modifier = Modifier.padding(bottom = 16.dp),
            style = MaterialTheme.typography.headlineSmall
        )

        ListItem(
            headlineContent = { Text(stringResource(R.string.settings_notifications_enabled)) },
            trailingContent = {
                Switch(
                    checked = settings.isNotificationsEnabled,
                    onCheckedChange = { enabled -> viewModel.updateSettings { it.copy(isNotificationsEnabled = enabled) } }
                )
            }
        )

        ListItem(
            headlineContent = { Text(stringResource(R.string.settings_tts_enabled)) },
            trailingContent = {
                Switch(
                    checked = settings.isTtsEnabled,
                    onCheckedChange = { enabled -> viewModel.updateSettings { it.copy(isTtsEnabled = enabled) } }
                )
            }
        )

        ListItem(
            headlineContent = { Text(stringResource(R.string.disable_when_active)) },
            trailingContent = {
                Switch(
                    checked = settings.disableWhenDisplayActive,
                    onCheckedChange = { enabled -> viewModel.updateSettings { it.copy(disableWhenDisplayActive = enabled) } }
                )
            }
        )

        ListItem(
            headlineContent = { Text(stringResource(R.string.language)) },
            trailingContent = {
                Box(contentAlignment = Alignment.TopStart) {
                    OutlinedButton(onClick = { expandedLang = true }) {
                        // If the stored code is not a key, the button shows the raw text "cs"
                        // rather than a flagged label.
                        Text(languages[settings.language] ?: "cs")
                    }
                    DropdownMenu(
                        expanded = expandedLang,
                        onDismissRequest = { expandedLang = false }
                    ) {
                        // Each item closes the menu, stores the code, sets the AppCompat
                        // application locale and then relaunches. If no launch intent exists, the
                        // locale is still set but no restart happens.
                        languages.forEach { (code, name) ->
                            DropdownMenuItem(
                                text = { Text(name) },
                                onClick = {
                                    expandedLang = false
                                    viewModel.updateSettings { it.copy(language = code) }
                                    val appLocale = LocaleListCompat.forLanguageTags(code)
                                    AppCompatDelegate.setApplicationLocales(appLocale)
                                    // Restart the app so the new locale applies everywhere
                                    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                                    if (intent != null) {
                                        // CLEAR_TASK with NEW_TASK starts the launcher activity in
                                        // a fresh task with the old activities cleared; killing
                                        // the current process right after makes everything rebuild
                                        // under the new locale.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                        context.startActivity(intent)
                                        Process.killProcess(Process.myPid())
                                    }
                                }
                            )
                        }
                    }
                }
            }
        )

        HorizontalDivider()

        Text(
            stringResource(R.string.min_battery) + ": ${settings.minBatteryLevel}%",
            modifier = Modifier.padding(top = 16.dp)
        )
        // steps = 20 gives 20 intermediate stops, so 22 positions spaced 100/21 ≈ 4.76 apart;
        // roundToInt turns them into 0, 5, 10, 14, 19 and so on, not exact multiples of 5.
        // onValueChange fires continuously while dragging, so updateSettings runs for each move.
        Slider(
            value = settings.minBatteryLevel.toFloat(),
            onValueChange = { viewModel.updateSettings { s -> s.copy(minBatteryLevel = it.roundToInt()) } },
            valueRange = 0f..100f,
            steps = 20
        )

        ListItem(
            headlineContent = { Text(stringResource(R.string.night_mode)) },
            trailingContent = {
                Switch(
                    checked = settings.isNightModeEnabled,
                    onCheckedChange = { enabled -> viewModel.updateSettings { it.copy(isNightModeEnabled = enabled) } }
                )
            }
        )

        // The time buttons are only shown while night mode is on; the stored start and end times
        // stay in settings when it is switched off.
        if (settings.isNightModeEnabled) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The current stored value seeds the dialog, and the chosen time is written back
                // as a formatted string.
                OutlinedButton(onClick = { showTimePicker(context, settings.nightModeStart) { viewModel.updateSettings { s -> s.copy(nightModeStart = it) } } }) {
                    Text(stringResource(R.string.from) + " " + settings.nightModeStart)
                }
                Spacer(modifier = Modifier.width(8.dp))
                OutlinedButton(onClick = { showTimePicker(context, settings.nightModeEnd) { viewModel.updateSettings { s -> s.copy(nightModeEnd = it) } } }) {
                    Text(stringResource(R.string.to) + " " + settings.nightModeEnd)
                }
            }
        }
    }
}

/**
 * Parses an "H:M" string into the dialog's starting hour and minute, falling back per part:
 * "07:30" gives 7 and 30, "8" gives 8 and 0, and "abc" gives 22 and 0.
 */
fun showTimePicker(context: Context, initialTime: String, onTimeSet: (String) -> Unit) {
    val parts = initialTime.split(":")
    val hour = parts.getOrNull(0)?.toIntOrNull() ?: 22
    val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0

    // The final true selects the 24-hour view, matching the 24-hour string that is written back.
    TimePickerDialog(context, { _, h, m ->
        val time = String.format(Locale.getDefault(), "%02d:%02d", h, m)
        // Zero-padding keeps a fixed two-digit form, so h = 7 and m = 5 become "07:05", which
        // showTimePicker can parse again next time.
        onTimeSet(time)
    }, hour, minute, true).show()
}
