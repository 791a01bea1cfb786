/*
 * Launches MainActivity in a fixed 400 by 800 dp xhdpi configuration, which is 800 by 1600 pixels
 * at xhdpi's factor of two. Native graphics mode makes view.draw render real pixels into the
 * bitmaps.
 */
package com.peltevel.notify

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine (README): MainActivity under Robolectric, with a screenshot of
 * each tab saved as target/screenshots/<tab>.png. Not one of the tests: surefire runs it only by name.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // mkdirs creates the folder on the first run and does nothing after; the path is relative
        // to the working directory of the run.
        File("target/screenshots").mkdirs()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            for (tab in listOf("Apps", "Settings", "Info")) {
                // Tabs are found by their visible label text.
                compose.onNodeWithText(tab).performClick()
                // Lets the tab switch recompose and lay out before the window is drawn.
                compose.waitForIdle()
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    // Sized from the decor view's layout; createBitmap throws for a zero width or
                    // height.
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    // PNG is lossless and ignores the quality value; each run overwrites the
                    // previous file for the tab.
                    File("target/screenshots/$tab.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
            }
        }
    }
}
