/*
 * Pairs a title string with a Compose vector icon.
 */
package com.peltevel.notify

import androidx.compose.ui.graphics.vector.ImageVector

data class Screen(val title: String, val icon: ImageVector)
