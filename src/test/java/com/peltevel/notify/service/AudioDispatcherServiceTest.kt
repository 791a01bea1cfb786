/*
 * Drives AudioDispatcherService through dispatch and reads its effects from Robolectric's shadows:
 * the vibrator's last pattern, the last spoken text and the service intents started. Repeat pulses
 * appear only as the paused main looper's clock is moved forward, so the tests advance time in
 * minutes. Together they cover the preview bypass, a first play and its repeats, cancellation when
 * the app starts, each global rule that silences a play, and speech on play and on pulse.
 */
package com.peltevel.notify.service

import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.peltevel.notify.MainActivity
import com.peltevel.notify.allowAlerts
import com.peltevel.notify.app
import com.peltevel.notify.db.GlobalSettings
import com.peltevel.notify.dispatch
import com.peltevel.notify.nightWindowAroundNow
import com.peltevel.notify.resetApp
import com.peltevel.notify.startedServices
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowVibrator

@RunWith(AndroidJUnit4::class)
class AudioDispatcherServiceTest {
    /**
     * resetApp cancels PulseScheduler too, so a sequence started here cannot fire in a later test.
     */
    @After fun tearDown() = resetApp()

    private val vibrator get() = shadowOf(app.getSystemService(Vibrator::class.java))

    /**
     * bundleOf keeps each value's type, so Ints, Booleans and Strings reach the matching
     * getIntExtra, getBooleanExtra and getStringExtra calls.
     */
    private fun play(vararg extras: Pair<String, Any>) = dispatch(
        Intent(app, AudioDispatcherService::class.java).setAction("ACTION_PLAY_PRIORITY").putExtras(bundleOf(*extras))
    )

    /**
     * A first vibrating play of "Mail" with vibration repeats on schema "1, 2"; the tests see one
     * pulse at the first minute and one at the second.
     */
    private fun playWithRepeats() = play(
        "APP_NAME" to "Mail", "USE_VIBRATION" to true, "VIB_PATTERN" to "100,50,100",
        "IS_INITIAL" to true, "REPEAT_TYPE" to 1, "REPEAT_SCHEMA" to "1, 2"
    )

    /**
     * idleFor moves the main looper's clock forward and runs whatever falls due, so the scheduled
     * pulses start without real waiting.
     */
    private fun advanceMinutes(minutes: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes))

    @Test
    fun previewVibratesInsideTheNightWindowAndSchedulesNothing() {
        val (start, end) = nightWindowAroundNow()
        // Night mode stays at its default here, and the window covers now, so only the preview
        // flag lets this play through.
        allowAlerts(GlobalSettings(nightModeStart = start, nightModeEnd = end))
        play("USE_VIBRATION" to true, "VIB_PATTERN" to "500,200,500", "IS_INITIAL" to true,
            "IS_PREVIEW" to true, "REPEAT_TYPE" to 1, "REPEAT_SCHEMA" to "1")
        // The service prepends 0 ms of delay, so the pattern starts vibrating: 500 on, 200 off,
        // 500 on.
        assertArrayEquals(longArrayOf(0, 500, 200, 500), vibrator.pattern)
        advanceMinutes(2)
        // IS_INITIAL and a repeat type are set, yet the preview schedules nothing.
        assertTrue(startedServices().isEmpty())
    }

    @Test
    fun initialPlayVibratesAndRepeatsAfterEachMinuteOfTheSchema() {
        allowAlerts()
        playWithRepeats()
        assertArrayEquals(longArrayOf(0, 100, 50, 100), vibrator.pattern)
        // Clearing the recorded pattern means the later assertion can pass only if the pulse
        // itself vibrates.
        ShadowVibrator.reset()
        advanceMinutes(1)
        // startedServices consumes what it returns, so the next call sees only the second minute's
        // pulse.
        assertEquals(listOf("ACTION_REPEAT_PULSE"), startedServices().map { it.action })
        advanceMinutes(1)
        val pulse = startedServices().single()
        assertEquals(1, pulse.getIntExtra("REPEAT_TYPE", 0))
        // REPEAT_TYPE 1 makes the pulse vibrate with its VIB_PATTERN extra.
        dispatch(pulse)
        assertArrayEquals(longArrayOf(0, 100, 50, 100), vibrator.pattern)
    }

    @Test
    fun resumingTheAppCancelsPendingRepeats() {
        allowAlerts()
        playWithRepeats()
        ActivityScenario.launch(MainActivity::class.java).use {
            // A positive unlock time shows the activity has finished its start before the repeats
            // are checked.
            assertTrue(app.getSharedPreferences("NotifyPrefs", 0).getLong("last_unlock_time", 0) > 0)
            // Anything the start-up asked for, such as a cancel request, is run through the
            // service as Android would run it.
            startedServices().forEach(::dispatch)
            advanceMinutes(3)
            // Three minutes cover both schema steps, so any repeat that survived would show up
            // here.
            assertTrue(startedServices().none { it.action == "ACTION_REPEAT_PULSE" })
        }
    }

    @Test
    fun globalRulesSilenceAPlayThatIsNotAPreview() {
        val (start, end) = nightWindowAroundNow()
        // Each pair breaks one rule: the night window, battery 20 under a minimum of 30,
        // notifications off, and the app off.
        val blocked = listOf(
            GlobalSettings(nightModeStart = start, nightModeEnd = end) to 80,
            GlobalSettings(isNightModeEnabled = false, minBatteryLevel = 30) to 20,
            GlobalSettings(isNightModeEnabled = false, isNotificationsEnabled = false) to 80,
            GlobalSettings(isNightModeEnabled = false, isAppEnabled = false) to 80
        )
        for ((settings, battery) in blocked) {
            allowAlerts(settings, battery)
            playWithRepeats()
            // The settings' text is the failure message, so it names the case that vibrated.
            assertNull(settings.toString(), vibrator.pattern)
        }
        allowAlerts()
        // This blocks only because the default settings disable alerts while the display is on.
        shadowOf(app.getSystemService(android.os.PowerManager::class.java)).setIsInteractive(true)
        playWithRepeats()
        assertNull(vibrator.pattern)
        advanceMinutes(2)
        // mayAlert returns before the scheduling step, so a silenced first play starts no repeats
        // either.
        assertTrue(startedServices().isEmpty())
    }

    @Test
    fun speechSaysTheAppNameOnPlayAndOnSpeechPulsesUnlessTtsIsOff() {
        allowAlerts()
        play("APP_NAME" to "Mail", "TTS_READ_APP_NAME" to true)
        assertEquals("Notification from Mail", lastSpoken())
        dispatch(Intent(app, AudioDispatcherService::class.java).setAction("ACTION_REPEAT_PULSE")
            .putExtras(bundleOf("APP_NAME" to "Chat", "REPEAT_TYPE" to 3)))
        assertEquals("Notification from Chat", lastSpoken())
        // With speech off in the global settings, play skips speech and the last text stays
        // "Chat".
        allowAlerts(GlobalSettings(isNightModeEnabled = false, isTtsEnabled = false))
        play("APP_NAME" to "News", "TTS_READ_APP_NAME" to true)
        assertEquals("Notification from Chat", lastSpoken())
    }

    /** Robolectric's engine never reports ready by itself. */
    private fun lastSpoken(): String? {
        // Each dispatch builds a new service, so the latest engine is the last call's; reporting
        // SUCCESS speaks the texts queued while it was starting.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        return tts.lastSpokenText
    }
}
