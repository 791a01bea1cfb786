package com.peltevel.notify

import android.app.Application
import android.content.Intent
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.test.core.app.ApplicationProvider
import com.peltevel.notify.db.AppDatabase
import com.peltevel.notify.db.GlobalSettings
import com.peltevel.notify.service.AudioDispatcherService
import com.peltevel.notify.service.PulseScheduler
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
