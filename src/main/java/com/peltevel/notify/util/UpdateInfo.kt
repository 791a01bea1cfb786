package com.peltevel.notify.util

/**
 * The newest version that the update server offers, as showUpdateDialog shows it.
 */
data class UpdateInfo(
    val versionName: String,
    val changelog: String,
    val updateUrl: String
)
