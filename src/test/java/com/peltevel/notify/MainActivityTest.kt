/*
 * Checks under Robolectric that the stored tab decides where MainActivity opens. A fresh database
 * starts on Info and stores index 2. After a tap on Settings, a second launch opens on Settings.
 */
package com.peltevel.notify

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * resetApp closes and clears the database singleton, so the next test starts with no stored
     * settings.
     */
    @After fun tearDown() = resetApp()

    @Test
    fun firstStartShowsInfoAndTheChosenTabOpensNextTime() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText(app.getString(R.string.info_setup_guide)).assertIsDisplayed()
            assertEquals(2, storedSettings()!!.lastSelectedTab)
            compose.onNodeWithText("Settings").performClick()
            // Polls until index 1 is stored, so the second launch starts only after the choice was
            // saved.
            compose.waitUntil { storedSettings()!!.lastSelectedTab == 1 }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText(app.getString(R.string.settings_global_title)).assertIsDisplayed()
        }
    }
}
