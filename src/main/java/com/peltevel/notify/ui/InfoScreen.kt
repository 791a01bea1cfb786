/*
 * Shows the app's description and installed version, whether notification access and unrestricted
 * battery use are granted, buttons to the matching system settings pages, and a manual update
 * check. The two grant statuses live in remembered state and are filled by a resume effect. They
 * are therefore refreshed each time the user comes back from the settings pages. The update check
 * runs UpdateChecker on the activity's lifecycle scope, then shows either the update dialog or a
 * short toast.
 */
package com.peltevel.notify.ui

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.peltevel.notify.R
import com.peltevel.notify.showUpdateDialog
import com.peltevel.notify.util.UpdateChecker
import kotlinx.coroutines.launch

@Composable
fun InfoScreen(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The check belongs to the activity, as MainActivity's own check at start does.
    val lifecycleScope = LocalLifecycleOwner.current.lifecycleScope
    // A null versionName leaves the version line without a number instead of failing.
    val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    // Both start false and are set only in the resume effect, so until the first resume the
    // not-granted texts are shown.
    var listenerEnabled by remember { mutableStateOf(false) }
    var batteryUnrestricted by remember { mutableStateOf(false) }
    // Reread on every resume, so the statuses follow what was changed in the system settings.
    LifecycleResumeEffect(Unit) {
        // Access counts as granted when this package is among those the system lists as enabled
        // notification listeners.
        listenerEnabled = NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
        // True when the user has exempted the app, which the status text reports as optimisation
        // off.
        batteryUnrestricted = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
            .isIgnoringBatteryOptimizations(context.packageName)
        // Nothing needs undoing on pause, but LifecycleResumeEffect requires its block to end with
        // onPauseOrDispose.
        onPauseOrDispose { }
    }

    Column(modifier = modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
        Text(stringResource(R.string.info_title), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.info_description), modifier = Modifier.padding(vertical = 8.dp))
        Text(stringResource(R.string.info_version, version))
        HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

        Text(stringResource(R.string.info_setup_guide), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.info_setup_steps), modifier = Modifier.padding(vertical = 8.dp))

        Text(stringResource(if (listenerEnabled) R.string.status_notification_access_granted else R.string.status_notification_access_denied))
        // Opens the system page for granting notification access; the status line above updates on
        // the next resume.
        OutlinedButton(onClick = { context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) }) {
            Text(stringResource(R.string.btn_open_notification_access))
        }
        Text(stringResource(if (batteryUnrestricted) R.string.status_battery_optimized_off else R.string.status_battery_optimized_on))
        // This opens the system's list of battery optimisation exemptions, not a prompt for this
        // app alone.
        OutlinedButton(onClick = { context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)) }) {
            Text(stringResource(R.string.btn_open_battery_settings))
        }
        HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

        // A check still running when the activity's lifecycle ends is cancelled with its scope.
        Button(onClick = {
            lifecycleScope.launch {
                // checkForUpdates moves to the IO dispatcher itself, so awaiting it here does not
                // block the main thread.
                val info = UpdateChecker(context).checkForUpdates()
                if (info != null) {
                    showUpdateDialog(context, info)
                } else {
                    Toast.makeText(context, R.string.update_latest, Toast.LENGTH_SHORT).show()
                }
            }
        }) {
            Text(stringResource(R.string.btn_check_updates))
        }
    }
}
