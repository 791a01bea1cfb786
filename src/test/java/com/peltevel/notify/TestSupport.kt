package com.peltevel.notify

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.BatteryManager
import android.os.PowerManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.test.core.app.ApplicationProvider
import com.peltevel.notify.db.AppDatabase
import com.peltevel.notify.db.GlobalSettings
import com.peltevel.notify.service.AudioDispatcherService
import com.peltevel.notify.service.PulseScheduler
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shared by the tests: the app under test, its database, and what it started. */
val app: Application get() = ApplicationProvider.getApplicationContext()

val db: AppDatabase get() = AppDatabase.getDatabase(app)

fun saveSettings(settings: GlobalSettings) = runBlocking { db.globalSettingsDao().saveSettings(settings) }

fun storedSettings(): GlobalSettings? = runBlocking { db.globalSettingsDao().getSettings() }

/** The app's statics outlive a Robolectric test: each test starts with a new database. */
fun resetApp() {
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let { field ->
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }
    PulseScheduler.cancelAll()
    AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
}

/** The services that the app started since the last call, oldest first. */
fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

/** Runs an intent through AudioDispatcherService as Android would deliver it. */
fun dispatch(intent: Intent) {
    Robolectric.buildService(AudioDispatcherService::class.java, intent).create().startCommand(0, 1)
}

/** A launcher app in Robolectric's package manager, as the Apps tab lists it. */
fun installLauncherApp(packageName: String, label: String) {
    val pm = shadowOf(app.packageManager)
    pm.installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
    })
    val activity = ComponentName(packageName, "$packageName.Main")
    pm.addActivityIfNotPresent(activity)
    pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

/** Settings, battery and screen under which the global rules let an alert play. */
fun allowAlerts(settings: GlobalSettings = GlobalSettings(isNightModeEnabled = false), battery: Int = 80) {
    saveSettings(settings)
    shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, battery)
    shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
}

/** A night window from an hour before now to an hour after it ("HH:mm"). */
fun nightWindowAroundNow(): Pair<String, String> {
    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    return "%02d:00".format((hour + 23) % 24) to "%02d:59".format((hour + 1) % 24)
}
