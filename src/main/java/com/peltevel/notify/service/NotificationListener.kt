/*
 * Turns each posted notification into a play request for AudioDispatcherService. It skips this
 * app's own package and looks up the sender's config in the app's database. Only when a config
 * exists and is enabled does it copy the config's fields into an ACTION_PLAY_PRIORITY intent
 * marked IS_INITIAL, so the dispatcher may start a repeat sequence. A null result from the
 * blocking lookup ends the call before any service is started.
 */
package com.peltevel.notify.service

import android.content.Intent
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.peltevel.notify.db.AppDatabase
import com.peltevel.notify.db.NotificationRepository
import com.peltevel.notify.ui.resolveAppName
import kotlinx.coroutines.runBlocking

/**
 * Receives every posted notification and hands those of apps with an enabled config to
 * AudioDispatcherService. The app's own notifications are ignored.
 */
class NotificationListener : NotificationListenerService() {

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val pkg = sbn.packageName
        // The dispatcher's own ongoing notification is posted under this package, so this check
        // keeps it from triggering another alert.
        if (pkg == packageName) return
        val db = AppDatabase.getDatabase(this)
        // Two short local reads; the callback runs on the main thread.
        val intent = runBlocking {
            val config = NotificationRepository(db.notificationConfigDao()).getConfig(pkg)
            // Leaving the block with null makes the elvis below return early, so unknown and
            // disabled packages start nothing.
            if (config == null || !config.isEnabled) return@runBlocking null
            Intent(this@NotificationListener, AudioDispatcherService::class.java).apply {
                action = "ACTION_PLAY_PRIORITY"
                putExtra("APP_NAME", resolveAppName(this@NotificationListener, db, pkg))
                putExtra("SOUND_RES_ID", config.soundResId)
                putExtra("USE_VIBRATION", config.useVibration)
                putExtra("TTS_READ_APP_NAME", config.ttsReadAppName)
                putExtra("VIB_PATTERN", config.vibrationPattern)
                putExtra("REPEAT_TYPE", config.repeatType)
                putExtra("REPEAT_SCHEMA", config.repeatSchema)
                putExtra("IS_INITIAL", true)
            }
        } ?: return
        // The dispatcher calls startForeground at the top of onStartCommand, which this kind of
        // start requires.
        startForegroundService(intent)
    }
}
