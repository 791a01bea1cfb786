/*
 * Robolectric UI tests for the Apps tab that install two launcher apps, launch MainActivity and
 * drive its Compose list and detail screen. Each UI action is followed by a check on the
 * NotificationConfig row read through the database DAO. The helpers shown, top and config poll the
 * screen and the database, and waitUntil lets the asynchronous database writes and recompositions
 * catch up. Every test calls openAppsTab first, and resetApp clears state afterwards.
 */
package com.peltevel.notify.ui

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.peltevel.notify.MainActivity
import com.peltevel.notify.R
import com.peltevel.notify.db
import com.peltevel.notify.db.NotificationConfig
import com.peltevel.notify.installLauncherApp
import com.peltevel.notify.resetApp
import com.peltevel.notify.startedServices
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(AndroidJUnit4::class)
class AppListScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() {
        // Zeta is installed before Alpha, so the Alpha-above-Zeta check tests the list's sort
        // order rather than the install order.
        installLauncherApp("org.example.zeta", "Zeta")
        installLauncherApp("org.example.alpha", "Alpha")
    }

    @After fun tearDown() = resetApp()

    /**
     * Returns null while the app has no stored config, so checks use ?. until the first change has
     * been written.
     */
    private fun config(packageName: String): NotificationConfig? = runBlocking { db.notificationConfigDao().getConfig(packageName) }

    /**
     * Uses onAllNodes so zero matches gives false; onNodeWithText would throw instead.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Smaller y means higher on screen; this throws unless exactly one node has the text.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    private fun openAppsTab() {
        compose.onNodeWithText("Apps").performClick()
        compose.waitUntil { shown("Zeta") && shown("Alpha") }
    }

    @Test
    fun listSearchesAndSwitchEnablesAnAppWithTheFirstSound() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openAppsTab()
            // With neither app enabled, the list is in name order.
            assertTrue(top("Alpha") < top("Zeta"))
            // Typing "ze" leaves only Zeta visible, and clearing the text brings Alpha back.
            compose.onNode(hasSetTextAction()).performTextInput("ze")
            compose.waitUntil { !shown("Alpha") }
            compose.onNode(hasSetTextAction()).performTextClearance()
            compose.waitUntil { shown("Alpha") }

            // The ancestor matcher picks the switch in Zeta's row and not the one in Alpha's.
            compose.onNode(isToggleable() and hasAnyAncestor(hasText("Zeta"))).performClick()
            // Enabling moves Zeta above Alpha, so enabled apps sort first; both conditions are
            // awaited together because the write and the reorder land asynchronously.
            compose.waitUntil { config("org.example.zeta")?.isEnabled == true && top("Zeta") < top("Alpha") }
            assertEquals(R.raw.z01, config("org.example.zeta")!!.soundResId)
            compose.onNode(isToggleable() and hasAnyAncestor(hasText("Zeta"))).assertIsOn()
        }
    }

    @Test
    fun detailShowsTheAppsNameAndStoresEachChange() {
        // Gives every media source a 200 ms duration and no preparation delay, so sound previews
        // can play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        ActivityScenario.launch(MainActivity::class.java).use {
            openAppsTab()
            compose.onNodeWithText("Zeta").performClick()
            compose.waitUntil { shown("Zeta settings") }

            // "--" opens the sound picker for an app that has no sound chosen yet, and "03"
            // selects R.raw.z03.
            compose.onNodeWithText("--").performClick()
            compose.onNodeWithText("03").performClick()
            compose.waitUntil { config("org.example.zeta")?.soundResId == R.raw.z03 }

            // Picking a vibration pattern both stores it and starts a preview service.
            compose.onNodeWithText("100…").performClick()
            compose.onNodeWithText("500,200,500").performClick()
            compose.waitUntil { config("org.example.zeta")?.vibrationPattern == "500,200,500" }
            // The last started service is the preview, and it carries the pattern and the
            // IS_PREVIEW flag as extras.
            val preview = startedServices().last()
            assertEquals("500,200,500", preview.getStringExtra("VIB_PATTERN"))
            assertTrue(preview.getBooleanExtra("IS_PREVIEW", false))

            compose.onNodeWithText("Off").performClick()
            compose.onNodeWithText("Speech").performClick()
            // Choosing Speech stores repeatType 3.
            compose.waitUntil { config("org.example.zeta")?.repeatType == 3 }
            compose.onNodeWithText("1,2,3,4,5,10,15").performClick()
            compose.onNodeWithText("5, 10, 15, 20").performClick()
            compose.waitUntil { config("org.example.zeta")?.repeatSchema == "5, 10, 15, 20" }
            // The sound chosen earlier survives the later edits, so each change writes only its
            // own field.
            assertEquals(R.raw.z03, config("org.example.zeta")!!.soundResId)

            // The back control is the clickable node next to the "Zeta settings" title.
            compose.onNode(hasClickAction() and hasAnySibling(hasText("Zeta settings"))).performClick()
            compose.waitUntil { shown("Alpha") }
        }
    }
}
