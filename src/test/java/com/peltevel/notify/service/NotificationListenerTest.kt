/*
 * Posts notifications straight into a NotificationListener built by Robolectric and checks which
 * service intents it starts. One test follows an enabled config from the database into the
 * ACTION_PLAY_PRIORITY extras, then through AudioDispatcherService to its vibration and two
 * minutes of repeats. The other shows that a missing config, a disabled config and the app's own
 * package start nothing.
 */
package com.peltevel.notify.service

import android.app.Notification
import android.os.Process
import android.os.Vibrator
import android.service.notification.StatusBarNotification
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.peltevel.notify.allowAlerts
import com.peltevel.notify.app
import com.peltevel.notify.db
import com.peltevel.notify.db.NotificationConfig
import com.peltevel.notify.dispatch
import com.peltevel.notify.installLauncherApp
import com.peltevel.notify.resetApp
import com.peltevel.notify.startedServices
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class NotificationListenerTest {
    @After fun tearDown() = resetApp()

    private fun post(packageName: String) {
        // Only the package matters to the listener; the rest is id 1, no tag, zeros and this
        // process's user.
        val sbn = StatusBarNotification(packageName, packageName, 1, null, 0, 0, 0,
            Notification(), Process.myUserHandle(), 0L)
        // The callback is called directly on a created service, without the system binding it.
        Robolectric.buildService(NotificationListener::class.java).create().get().onNotificationPosted(sbn)
    }

    private fun save(config: NotificationConfig) = runBlocking { db.notificationConfigDao().saveConfig(config) }

    @Test
    fun enabledAppStartsTheDispatcherWithItsConfigAndRepeats() {
        // The installed label is what the test expects as APP_NAME.
        installLauncherApp("org.example.mail", "Mail")
        save(NotificationConfig("org.example.mail", soundResId = 0, useVibration = true,
            vibrationPattern = "200,100,200", ttsReadAppName = true, repeatType = 1, repeatSchema = "1, 2"))
        post("org.example.mail")
        val intent = startedServices().single()
        assertEquals("ACTION_PLAY_PRIORITY", intent.action)
        assertEquals("Mail", intent.getStringExtra("APP_NAME"))
        // A default of -1 tells a stored 0 apart from a missing extra.
        assertEquals(0, intent.getIntExtra("SOUND_RES_ID", -1))
        assertTrue(intent.getBooleanExtra("USE_VIBRATION", false))
        assertTrue(intent.getBooleanExtra("TTS_READ_APP_NAME", false))
        assertTrue(intent.getBooleanExtra("IS_INITIAL", false))
        assertEquals("200,100,200", intent.getStringExtra("VIB_PATTERN"))
        assertEquals(1, intent.getIntExtra("REPEAT_TYPE", 0))
        assertEquals("1, 2", intent.getStringExtra("REPEAT_SCHEMA"))

        // The listener checks no global rule, so alerts need allowing only now, before the
        // dispatcher runs.
        allowAlerts()
        dispatch(intent)
        assertArrayEquals(longArrayOf(0, 200, 100, 200), shadowOf(app.getSystemService(Vibrator::class.java)).pattern)
        // Two minutes reach both steps of schema "1, 2".
        shadowOf(app.mainLooper).idleFor(Duration.ofMinutes(2))
        // The first intent was consumed earlier, so only the two pulses remain.
        assertEquals(List(2) { "ACTION_REPEAT_PULSE" }, startedServices().map { it.action })
    }

    @Test
    fun unknownDisabledAndOwnPackagesStartNothing() {
        save(NotificationConfig("org.example.chat", isEnabled = false))
        // The own package gets a config too, so its silence cannot come from a missing config.
        save(NotificationConfig(app.packageName))
        post("org.example.chat")
        post("org.example.news")
        post(app.packageName)
        assertTrue(startedServices().isEmpty())
    }
}
