/*
 * Robolectric tests for the info screen's status lines and system-settings buttons. Notification
 * access comes from the secure enabled_notification_listeners setting, and the battery line comes
 * from the shadowed PowerManager. Both are set before MainActivity launches, so the screen reads
 * them on its first composition.
 */
package com.peltevel.notify.ui

import android.content.ComponentName
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.peltevel.notify.MainActivity
import com.peltevel.notify.app
import com.peltevel.notify.resetApp
import com.peltevel.notify.service.NotificationListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class InfoScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun tearDown() = resetApp()

    /**
     * The screen scrolls, so each node is scrolled into view before it is asserted as displayed.
     */
    private fun shows(text: String) = compose.onNodeWithText(text).performScrollTo().assertIsDisplayed()

    private fun clickOpens(button: String, action: String) {
        compose.onNodeWithText(button).performScrollTo().performClick()
        // nextStartedActivity pops the oldest queued intent, so each call checks the intent
        // started by this click.
        assertEquals(action, shadowOf(app).nextStartedActivity.action)
    }

    /**
     * The value is a colon-separated list of flattened component names of the enabled listeners.
     */
    private fun enableListeners(components: String) =
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", components)

    @Test
    fun firstStartShowsMissingAccessAndItsButtonsOpenTheSystemSettings() {
        // With no listener enabled and no battery exemption set, both lines report the restricted
        // state.
        enableListeners("")
        ActivityScenario.launch(MainActivity::class.java).use {
            shows("Version 1.0")
            shows("Notification access: denied")
            shows("Battery optimisation: on (alerts may be delayed)")
            clickOpens("Open notification access", Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            clickOpens("Open battery settings", Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        }
    }

    @Test
    fun grantedAccessAndUnrestrictedBatteryAreShown() {
        // The flattened component of NotificationListener must appear in the list for access to
        // read as granted.
        enableListeners(ComponentName(app, NotificationListener::class.java).flattenToString())
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        ActivityScenario.launch(MainActivity::class.java).use {
            shows("Notification access: granted")
            shows("Battery optimisation: off")
        }
    }
}
