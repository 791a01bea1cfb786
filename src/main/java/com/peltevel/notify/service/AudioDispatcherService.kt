package com.peltevel.notify.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.BatteryManager
import android.os.IBinder
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import androidx.core.app.NotificationCompat
import com.peltevel.notify.R
import com.peltevel.notify.db.AppDatabase
import com.peltevel.notify.db.GlobalSettings
import java.util.Calendar
import kotlinx.coroutines.runBlocking

/**
 * Plays the alerts: a sound, a vibration pattern and the spoken app name. ACTION_PLAY_PRIORITY
 * comes from the notification listener and, with IS_PREVIEW, from the detail screen;
 * ACTION_REPEAT_PULSE from PulseScheduler; ACTION_CANCEL_ALL_SEQUENCES from MainActivity.
 */
class AudioDispatcherService : Service() {
    private var tts: TextToSpeech? = null
    private var ttsReady = false
    // Texts asked for while the speech engine is still starting.
    private val pendingSpeech = mutableListOf<String>()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every start may come from startForegroundService, which requires this call.
        startForeground(NOTIFICATION_ID, buildNotification())
        when (intent?.action) {
            "ACTION_PLAY_PRIORITY" -> play(intent)
            "ACTION_REPEAT_PULSE" -> repeatPulse(intent)
            "ACTION_CANCEL_ALL_SEQUENCES" -> PulseScheduler.cancelAll()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        tts?.shutdown()
        super.onDestroy()
    }

    /**
     * A preview plays without the global checks and schedules nothing; an initial play with a
     * repeat type starts its repeat sequence.
     */
    private fun play(intent: Intent) {
        val appName = intent.getStringExtra("APP_NAME") ?: getString(R.string.default_app_name)
        val soundResId = intent.getIntExtra("SOUND_RES_ID", 0)
        val useVibration = intent.getBooleanExtra("USE_VIBRATION", false)
        val ttsReadAppName = intent.getBooleanExtra("TTS_READ_APP_NAME", false)
        val pattern = intent.getStringExtra("VIB_PATTERN") ?: DEFAULT_PATTERN
        val repeatType = intent.getIntExtra("REPEAT_TYPE", 0)
        val preview = intent.getBooleanExtra("IS_PREVIEW", false)
        val settings = if (preview) null else loadSettings()
        if (settings != null && !mayAlert(settings)) return

        if (soundResId != 0) playSound(soundResId)
        if (useVibration) vibrate(pattern)
        if (ttsReadAppName && settings?.isTtsEnabled != false) speak(appName)
        if (!preview && intent.getBooleanExtra("IS_INITIAL", false) && repeatType != 0) {
            PulseScheduler.schedule(
                this, appName, soundResId, useVibration, ttsReadAppName, pattern,
                intent.getStringExtra("REPEAT_SCHEMA") ?: "", repeatType
            )
        }
    }

    /**
     * One pulse of a repeat sequence: 1 vibrates, 2 plays the sound, 3 speaks the app name.
     */
    private fun repeatPulse(intent: Intent) {
        val settings = loadSettings()
        if (!mayAlert(settings)) return
        when (intent.getIntExtra("REPEAT_TYPE", 0)) {
            1 -> vibrate(intent.getStringExtra("VIB_PATTERN") ?: DEFAULT_PATTERN)
            2 -> intent.getIntExtra("SOUND_RES_ID", 0).let { if (it != 0) playSound(it) }
            3 -> if (settings.isTtsEnabled) speak(intent.getStringExtra("APP_NAME") ?: getString(R.string.default_app_name))
        }
    }

    private fun loadSettings(): GlobalSettings = runBlocking {
        AppDatabase.getDatabase(this@AudioDispatcherService).globalSettingsDao().getSettings()
    } ?: GlobalSettings()

    /**
     * The global rules: the app and its notifications on, outside the night window when night mode
     * is on, enough battery, and the screen off when alerts are disabled while it is on.
     */
    private fun mayAlert(settings: GlobalSettings): Boolean {
        if (!settings.isAppEnabled || !settings.isNotificationsEnabled) return false
        if (settings.isNightModeEnabled && isInWindow(settings.nightModeStart, settings.nightModeEnd)) return false
        val battery = (getSystemService(BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        if (battery < settings.minBatteryLevel) return false
        return !(settings.disableWhenDisplayActive && (getSystemService(POWER_SERVICE) as PowerManager).isInteractive)
    }

    /**
     * Whether now lies in start..end ("HH:mm"); a window whose end is earlier than its start
     * crosses midnight.
     */
    private fun isInWindow(start: String, end: String): Boolean {
        val calendar = Calendar.getInstance()
        val now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        val from = minutesOfDay(start) ?: return false
        val to = minutesOfDay(end) ?: return false
        return if (from <= to) now in from until to else now >= from || now < to
    }

    private fun minutesOfDay(time: String): Int? {
        val parts = time.split(":")
        val hour = parts.getOrNull(0)?.trim()?.toIntOrNull() ?: return null
        val minute = parts.getOrNull(1)?.trim()?.toIntOrNull() ?: return null
        return hour * 60 + minute
    }

    private fun playSound(resId: Int) {
        // create returns null when the sound cannot be opened.
        MediaPlayer.create(this, resId)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }

    /**
     * The pattern is milliseconds separated by ',', vibrating first: "100,50,100" vibrates 100 ms,
     * pauses 50 ms and vibrates 100 ms.
     */
    private fun vibrate(pattern: String) {
        val timings = longArrayOf(0) + pattern.split(",").mapNotNull { it.trim().toLongOrNull() }
        @Suppress("DEPRECATION")
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(VibrationEffect.createWaveform(timings, -1))
    }

    private fun speak(appName: String) {
        val text = getString(R.string.tts_notification_from, appName)
        val engine = tts
        if (engine != null && ttsReady) {
            engine.speak(text, TextToSpeech.QUEUE_ADD, null, text)
            return
        }
        pendingSpeech += text
        if (engine == null) {
            tts = TextToSpeech(this) { status ->
                ttsReady = status == TextToSpeech.SUCCESS
                if (ttsReady) pendingSpeech.forEach { tts?.speak(it, TextToSpeech.QUEUE_ADD, null, it) } else tts = null
                pendingSpeech.clear()
            }
        }
    }

    private fun buildNotification(): Notification {
        val title = getString(R.string.service_notif_title)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW))
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(getString(R.string.service_active))
            .setSmallIcon(R.drawable.ic_volume_up)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "audio_dispatcher"
        private const val NOTIFICATION_ID = 1
        private const val DEFAULT_PATTERN = "100,50,100"
    }
}
