/*
 * Tests UpdateChecker against a local JDK HttpServer that serves the mutable answer string as
 * /update.json. The server URL is written to NotifyPrefs under SERVER_URL_KEY before each test, so
 * every check from the app or the test reaches this server. The tests cover the automatic dialog
 * about three seconds after start, null results from checkForUpdates, and the Info screen's manual
 * check. The check runs off the main thread, so the tests step the main looper until its result
 * shows.
 */
package com.peltevel.notify.util

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.peltevel.notify.MainActivity
import com.peltevel.notify.app
import com.peltevel.notify.resetApp
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class UpdateCheckerTest {
    @get:Rule val compose = createEmptyComposeRule()

    // The update server's answer; the installed version is versionCode 1.
    private var answer = """{"versionCode": 2, "versionName": "1.1", "changelog": "Faster alerts", "updateUrl": "https://example.org/notify.apk"}"""
    /**
     * Port 0 lets the system choose a free port, which is read back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    @Before fun startServer() {
        // The handler reads answer on each request, so a test can change it between checks.
        server.createContext("/update.json") { exchange ->
            val body = answer.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The pref has to be stored before MainActivity launches, because the start-up check reads
        // it.
        app.getSharedPreferences("NotifyPrefs", 0).edit()
            .putString(UpdateChecker.SERVER_URL_KEY, "http://localhost:${server.address.port}/update.json").apply()
    }

    @After fun tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0)
        resetApp()
    }

    /** The check runs on an IO thread and shows its result on the main looper. */
    private fun waitForMainLooper(done: () -> Boolean) {
        // At most 400 rounds of 25 ms, about 10 seconds, before the wait fails.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun startShowsTheNewerVersionAfterThreeSecondsAndUpdateOpensItsLink() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // At 2900 ms no dialog exists yet; another 100 ms reaches 3000 ms and starts the
            // check, and its network result then arrives asynchronously.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            waitForMainLooper { ShadowAlertDialog.getLatestAlertDialog() != null }
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            val message = shadowOf(dialog).message.toString()
            // The message is passed to assertTrue so that a failure shows the actual text.
            assertTrue(message, message.startsWith("Update available: 1.1") && message.endsWith("Faster alerts"))
            // The positive button opens the updateUrl with ACTION_VIEW.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val view = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("https://example.org/notify.apk", view.dataString)
        }
    }

    @Test
    fun sameVersionBadAnswerOrNoServerGiveNothing() {
        // The same versionCode, a non-JSON body and a stopped server each make checkForUpdates
        // return null rather than throw.
        answer = """{"versionCode": 1, "versionName": "1.0", "changelog": "", "updateUrl": "https://example.org"}"""
        assertNull(runBlocking { UpdateChecker(app).checkForUpdates() })
        answer = "<html>not found</html>"
        assertNull(runBlocking { UpdateChecker(app).checkForUpdates() })
        server.stop(0)
        assertNull(runBlocking { UpdateChecker(app).checkForUpdates() })
    }

    @Test
    fun infoButtonShowsTheUpdateOrSaysTheAppIsCurrent() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Check for updates").performScrollTo().performClick()
            waitForMainLooper { ShadowAlertDialog.getLatestAlertDialog() != null }
            // The negative button closes the dialog, and the server then reports the installed
            // version, so the second check shows only a toast.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            answer = """{"versionCode": 1, "versionName": "1.0", "changelog": "", "updateUrl": "https://example.org"}"""
            compose.onNodeWithText("Check for updates").performClick()
            waitForMainLooper { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("You have the latest version.", ShadowToast.getTextOfLatestToast())
        }
    }
}
