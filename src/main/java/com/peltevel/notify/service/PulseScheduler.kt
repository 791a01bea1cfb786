/*
 * Turns a comma-separated list of minutes into delayed starts of AudioDispatcherService, one for
 * each entry. Each start carries the repeat-pulse action and the given alert settings as extras.
 * All delays go to one shared main-looper handler, so cancelAll drops the pending pulses of every
 * schedule call at once.
 */
package com.peltevel.notify.service

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

object PulseScheduler {
    /**
     * Bound to the main looper, so pulses fire on the main thread whatever thread calls schedule.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun schedule(
        context: Context,
        appName: String,
        soundResId: Int,
        useVibration: Boolean,
        ttsReadAppName: Boolean,
        patternStr: String,
        schema: String,
        repeatType: Int
    ) {
        // Entries are minutes separated by ','. Non-numeric entries are dropped, so "1, x,5"
        // schedules pulses at 1 and 5 minutes.
        val minutes = schema.split(",").mapNotNull { it.trim().toLongOrNull() }
        for (minute in minutes) {
            // The delay is the minutes times 60,000 ms, so an entry of 5 fires after 300,000 ms.
            handler.postDelayed({
                val intent = Intent(context, AudioDispatcherService::class.java).apply {
                    action = "ACTION_REPEAT_PULSE"
                    putExtra("APP_NAME", appName)
                    putExtra("SOUND_RES_ID", soundResId)
                    putExtra("USE_VIBRATION", useVibration)
                    putExtra("TTS_READ_APP_NAME", ttsReadAppName)
                    putExtra("VIB_PATTERN", patternStr)
                    putExtra("REPEAT_TYPE", repeatType)
                }
                context.startService(intent)
            }, minute * 60_000L)
        }
    }

    /**
     * Drops every pulse still pending, of every sequence.
     */
    fun cancelAll() {
        handler.removeCallbacksAndMessages(null)
    }
}
