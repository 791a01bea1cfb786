/*
 * Shows and edits one app's notification settings: sound, vibration, spoken app name, repeat type
 * and repeat schema. The stored config is loaded once per package name, or a default is built, and
 * a progress indicator shows until it arrives. Each control copies the current config with one
 * field changed and assigns it to local state, so the screen redraws at once. It then saves the
 * copy through the DAO in a coroutine. Choosing a sound plays it with MediaPlayer, and choosing a
 * vibration pattern sends a preview intent to AudioDispatcherService.
 */
package com.peltevel.notify.ui

import android.content.Intent
import android.media.MediaPlayer
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.peltevel.notify.R
import com.peltevel.notify.db.AppDatabase
import com.peltevel.notify.db.NotificationConfig
import com.peltevel.notify.service.AudioDispatcherService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppDetailScreen(packageName: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val db = AppDatabase.getDatabase(context)
    // Saves are launched in this composition-bound scope, so a write still pending when the screen
    // leaves composition is cancelled with it.
    val scope = rememberCoroutineScope()
    
    // A null value means "not loaded yet" and selects the spinner branch at the end of the
    // function.
    var config by remember { mutableStateOf<NotificationConfig?>(null) }
    // Keyed on packageName, so the load reruns if the screen is reused for another package. A
    // missing row falls back to NotificationConfig(packageName), which is written only after the
    // first change made through a control.
    LaunchedEffect(packageName) {
        config = db.notificationConfigDao().getConfig(packageName) ?: NotificationConfig(packageName)
    }
    
    // These menu flags are remembered inside the loaded branch, so they exist only once config is
    // non-null.
    config?.let { cfg ->
        var expandedSound by remember { mutableStateOf(false) }
        var expandedVibration by remember { mutableStateOf(false) }
        var expandedRepeatType by remember { mutableStateOf(false) }
        var expandedSchema by remember { mutableStateOf(false) }
        
        // Labels come from each raw entry name's last two characters, so R.raw.z07 is shown as
        // "07". A soundResId of 0 is kept to mean "sound off".
        val soundOptions = listOf(R.raw.z01, R.raw.z02, R.raw.z03, R.raw.z04, R.raw.z05, R.raw.z06, R.raw.z07, R.raw.z08, R.raw.z09, R.raw.z10)
        // The chosen string is stored verbatim as vibrationPattern and also sent to the service as
        // VIB_PATTERN.
        val vibrationOptions = listOf("100,50,100", "200,100,200", "500,200,500", "1000,500,1000")
        // The list position is what gets stored as repeatType, so the order is binding: index 0 is
        // "off", which the schema row below checks. A stored value outside 0..3 would fail the
        // lookup on the button label.
        val repeatTypes = listOf(
            stringResource(R.string.repeat_type_off),
            stringResource(R.string.repeat_type_vibration),
            stringResource(R.string.repeat_type_sound),
            stringResource(R.string.repeat_type_tts)
        )
        // The selected string is stored verbatim as repeatSchema and shown as is on the button.
        val schemas = listOf("1, 2, 3, 4, 5, 10, 15", "2, 4, 6, 8, 10, 15", "5, 10, 15, 20")

        // Starts with the last package segment and is replaced by the resolved app label
        val appName by produceState(initialValue = packageName.split(".").last()) {
            // The label lookup may touch the database, so it runs on the IO dispatcher. Until it
            // finishes, "com.example.mail" shows as "mail".
            value = withContext(Dispatchers.IO) {
                resolveAppName(context, db, packageName)
            }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.settings_title, appName)) },
                    navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) } }
                )
            }
        ) { padding ->
            Column(modifier = Modifier.padding(padding).padding(16.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.sound))
                    Spacer(Modifier.weight(1f))
                    Box {
                        OutlinedButton(onClick = { expandedSound = true }, modifier = Modifier.width(70.dp), contentPadding = PaddingValues(0.dp)) {
                            // Entry "z03" shows as "03". Zero has no resource entry, so it is
                            // handled before the lookup.
                            val currentSoundName = if (cfg.soundResId != 0) context.resources.getResourceEntryName(cfg.soundResId).takeLast(2) else "--"
                            Text(currentSoundName)
                        }
                        DropdownMenu(expanded = expandedSound, onDismissRequest = { expandedSound = false }) {
                            // Picking an item updates state at once, while the save runs after it
                            // in the background. The player for the preview then releases itself
                            // when playback finishes.
                            soundOptions.forEach { resId ->
                                DropdownMenuItem(text = { Text(context.resources.getResourceEntryName(resId).takeLast(2)) }, onClick = { 
                                    expandedSound = false
                                    config = cfg.copy(soundResId = resId).also { newCfg -> scope.launch { db.notificationConfigDao().saveConfig(newCfg) } }
                                    // Play the chosen sound once as a preview
                                    val mp = MediaPlayer.create(context, resId)
                                    mp.start()
                                    mp.setOnCompletionListener { it.release() }
                                })
                            }
                        }
                    }
                    Spacer(Modifier.width(8.dp))
                    // Turning the switch on keeps any sound already chosen and otherwise picks
                    // z01. Turning it off stores 0, which also greys the label to "--". For
                    // example, if soundResId is 0, turning the switch on stores R.raw.z01.
                    Switch(checked = cfg.soundResId != 0, onCheckedChange = { on -> 
                        val newRes = if (on) (if (cfg.soundResId == 0) R.raw.z01 else cfg.soundResId) else 0
                        config = cfg.copy(soundResId = newRes).also { newCfg -> scope.launch { db.notificationConfigDao().saveConfig(newCfg) } }
                    })
                }

                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.vibration))
                    Spacer(Modifier.weight(1f))
                    Box {
                        OutlinedButton(onClick = { expandedVibration = true }, contentPadding = PaddingValues(horizontal = 8.dp)) { 
                            // Only the first three characters of the pattern are shown, so
                            // "500,200,500" appears as "500".
                            Text(stringResource(R.string.vibration_pattern_prefix, cfg.vibrationPattern.take(3))) 
                        }
                        DropdownMenu(expanded = expandedVibration, onDismissRequest = { expandedVibration = false }) {
                            vibrationOptions.forEach { opt ->
                                DropdownMenuItem(text = { Text(opt) }, onClick = { 
                                    expandedVibration = false
                                    config = cfg.copy(vibrationPattern = opt).also { newCfg -> scope.launch { db.notificationConfigDao().saveConfig(newCfg) } }
                                    // Ask the dispatcher service to preview the chosen vibration pattern
                                    val svcIntent = Intent(context, AudioDispatcherService::class.java).apply {
                                        // The intent carries a fixed app name, sound id 0,
                                        // vibration on, TTS off and both IS_INITIAL and IS_PREVIEW
                                        // set, and it carries the just-chosen pattern rather than
                                        // the stored one.
                                        action = "ACTION_PLAY_PRIORITY"
                                        putExtra("APP_NAME", "Test"); putExtra("SOUND_RES_ID", 0); putExtra("USE_VIBRATION", true); putExtra("TTS_READ_APP_NAME", false); putExtra("VIB_PATTERN", opt); putExtra("IS_INITIAL", true); putExtra("IS_PREVIEW", true)
                                    }
                                    context.startService(svcIntent)
                                })
                            }
                        }
                    }
                    Spacer(Modifier.width(8.dp))
                    // Vibration on or off is a separate field, so the pattern chosen above is kept
                    // while the switch is off.
                    Switch(checked = cfg.useVibration, onCheckedChange = { on -> config = cfg.copy(useVibration = on).also { newCfg -> scope.launch { db.notificationConfigDao().saveConfig(newCfg) } } })
                }

                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.tts_read_name))
                    Spacer(Modifier.weight(1f))
                    // The choice is saved the same way as the other fields, by copy, assign and
                    // background save.
                    Switch(checked = cfg.ttsReadAppName, onCheckedChange = { on -> config = cfg.copy(ttsReadAppName = on).also { newCfg -> scope.launch { db.notificationConfigDao().saveConfig(newCfg) } } })
                }

                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.repeat_type_label))
                    Spacer(Modifier.weight(1f))
                    Box {
                        // The stored index selects the localized label directly from repeatTypes.
                        OutlinedButton(onClick = { expandedRepeatType = true }) { Text(repeatTypes[cfg.repeatType]) }
                        DropdownMenu(expanded = expandedRepeatType, onDismissRequest = { expandedRepeatType = false }) {
                            // Each item's position is written as the new repeatType.
                            repeatTypes.forEachIndexed { index, type ->
                                DropdownMenuItem(text = { Text(type) }, onClick = { expandedRepeatType = false; config = cfg.copy(repeatType = index).also { newCfg -> scope.launch { db.notificationConfigDao().saveConfig(newCfg) } } })
                            }
                        }
                    }
                }

                // The schema row is hidden while repeat is off. The stored repeatSchema is left
                // unchanged, so it reappears when any repeat type is chosen again.
                if (cfg.repeatType != 0) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.repeat_schema_label))
                        Spacer(Modifier.weight(1f))
                        Box {
                            OutlinedButton(onClick = { expandedSchema = true }) { Text(cfg.repeatSchema) }
                            DropdownMenu(expanded = expandedSchema, onDismissRequest = { expandedSchema = false }) {
                                // Choosing a schema overwrites repeatSchema with the exact option
                                // string, for example "5, 10, 15, 20".
                                schemas.forEach { opt -> DropdownMenuItem(text = { Text(opt) }, onClick = { expandedSchema = false; config = cfg.copy(repeatSchema = opt).also { newCfg -> scope.launch { db.notificationConfigDao().saveConfig(newCfg) } } }) }
                            }
                        }
                    }
                }
            }
        }
    } ?: Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}
