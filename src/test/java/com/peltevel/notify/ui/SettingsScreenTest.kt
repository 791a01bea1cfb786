/*
 * Robolectric tests for the Settings tab. Settings are saved to GlobalSettings before launch,
 * edited through switches, the slider, a TimePickerDialog and the language menu, and then read
 * back from the database. The first test relaunches the activity to show that values come back
 * from storage and not from memory. The language tests check AppCompatDelegate's application
 * locales and the restart that follows a change.
 */
package com.peltevel.notify.ui

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Process
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.peltevel.notify.MainActivity
import com.peltevel.notify.app
import com.peltevel.notify.db
import com.peltevel.notify.db.GlobalSettings
import com.peltevel.notify.resetApp
import com.peltevel.notify.saveSettings
import com.peltevel.notify.storedSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun tearDown() = resetApp()

    /** A stored settings row that is not the first start and opens on the Settings tab. */
    private fun startOnSettings(settings: GlobalSettings = GlobalSettings()) {
        // Writes the first-run flag to false before launch so the app skips its first-start flow.
        app.getSharedPreferences("NotifyPrefs", 0).edit().putBoolean("is_first_run", false).apply()
        // copy keeps every field the caller passed, such as language, and only forces the tab.
        saveSettings(settings.copy(lastSelectedTab = 1))
    }

    /**
     * This is a getter, so each use queries the current composition again, which matters after a
     * relaunch; index 1 is the text-to-speech switch, as the isTtsEnabled check shows.
     */
    private val toggles get() = compose.onAllNodes(isToggleable())

    @Test
    fun switchesSliderAndNightTimesAreStoredAndShownOnTheNextStart() {
        startOnSettings()
        ActivityScenario.launch(MainActivity::class.java).use {
            toggles[1].performClick()
            // Sets the slider through its semantics action; for an input of 40 the test expects 38
            // to be stored and shown.
            compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
                .performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
            compose.onNodeWithText("From 22:00").performScrollTo().performClick()
            // Clicking the time opens a framework TimePickerDialog; confirming 23:15 stores
            // "23:15".
            val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
            picker.updateTime(23, 15)
            picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
            // Waits on the last write so that the earlier switch and slider values are also stored
            // when the row is read once.
            compose.waitUntil { storedSettings()!!.nightModeStart == "23:15" }
            val stored = storedSettings()!!
            assertEquals(false, stored.isTtsEnabled)
            assertEquals(38, stored.minBatteryLevel)
        }
        // A second launch reads everything back from the database.
        ActivityScenario.launch(MainActivity::class.java).use {
            toggles[1].assertIsOff()
            compose.onNodeWithText("Minimum battery: 38%").assertIsDisplayed()
            compose.onNodeWithText("From 23:15").performScrollTo().assertIsDisplayed()
        }
    }

    @Test
    fun settingsFlowEmitsNullBeforeTheFirstSave() {
        // No settings are saved in this test, so the DAO's flow starts with null.
        assertNull(runBlocking { db.globalSettingsDao().getSettingsFlow().first() })
    }

    @Test
    fun languageMenuStoresTheCodeSetsTheLocalesAndRestarts() {
        startOnSettings()
        ActivityScenario.launch(MainActivity::class.java).use {
            // With the default GlobalSettings, the app applies the "cs" locale at start.
            assertEquals("cs", AppCompatDelegate.getApplicationLocales().toLanguageTags())
            compose.onNodeWithText("🇨🇿 Čeština").performClick()
            compose.onNodeWithText("🇬🇧 English").performClick()
            compose.waitUntil { storedSettings()!!.language == "en" }
            assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
            // A language change starts MainActivity again with FLAG_ACTIVITY_CLEAR_TASK and kills
            // the current process.
            val restart = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, restart.component?.className)
            assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        }
    }

    @Test
    @Config(qualifiers = "de")
    fun storedLanguageIsAppliedAndTheBarReadsInIt() {
        startOnSettings(GlobalSettings(language = "de"))
        ActivityScenario.launch(MainActivity::class.java).use {
            assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags())
            compose.onNodeWithText("Einstellungen").assertIsDisplayed()
            compose.onNodeWithText("Allgemeine Einstellungen").assertIsDisplayed()
        }
    }
}
