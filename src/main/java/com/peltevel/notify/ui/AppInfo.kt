/*
 * Immutable value for one app: its package, label, enabled flag and optional icon.
 */
package com.peltevel.notify.ui

import android.graphics.drawable.Drawable

data class AppInfo(
    val packageName: String,
    val name: String,
    val isEnabled: Boolean,
    val icon: Drawable?
)
