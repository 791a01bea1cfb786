package com.peltevel.notify

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.peltevel.notify.util.UpdateInfo

/**
 * Shows the update prompt. Skip only closes the dialog; the update button hands the link to
 * whatever app handles it.
 */
fun showUpdateDialog(context: Context, info: UpdateInfo) {
    val title = context.getString(R.string.update_available_title)
    val header = context.getString(R.string.update_whats_new)
    val message = "$title: ${info.versionName}\n\n$header\n${info.changelog}"

    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(context.getString(R.string.update_btn_update)) { _, _ ->
            try {
                // A malformed link or no app able to view it ends in the catch below: it is logged
                // and nothing opens.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(info.updateUrl))
                context.startActivity(intent)
            } catch (e: Exception) {
                Log.e("UpdateCheck", "Browser open error: ${e.message}")
            }
        }
        .setNegativeButton(context.getString(R.string.update_btn_skip), null)
        .show()
}
