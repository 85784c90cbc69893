/*
 * Robolectric tests of the crash screen. Each test sends an uncaught exception through the crash
 * library's handler, follows the started intent to DefaultCrashUI and drives that screen. A
 * SecurityManager turns System.exit into a thrown Exit so the JVM survives. One test covers the
 * details dialog's copy, share and close; the other covers restart with details off.
 */
package com.solneto.screencapture

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import com.solneto.screencapture.TestSupport.idle
import com.solneto.screencapture.TestSupport.launch
import com.solneto.screencapture.ui.MainActivity
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.solneto.xbqcore.crash.DefaultCrashUI
import java.security.Permission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CrashTest {
    /** The library ends the crashed process with System.exit; here that throws instead of ending the test JVM. */
    private class Exit : SecurityException()

    /**
     * The library's handler is JVM-wide and outlives each test's App, whose install then keeps the
     * first one's, so it is put in afresh for this test's App.
     */
    @Before
    fun freshHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null)
        CustomActivityOnCrash.install(TestSupport.app)
        /**
         * checkPermission does nothing, so every other check passes and only exit is refused.
         */
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw Exit()
            override fun checkPermission(perm: Permission) {}
        })
    }

    @After
    fun allowExit() {
        // The SecurityManager is removed so later code may exit normally. Details are switched
        // back on because the setting is library-wide and one test turns it off.
        System.setSecurityManager(null)
        CustomActivityOnCrash.setShowErrorDetails(true)
    }

    /** An uncaught exception on the main thread of the running app; answers the crash screen it opens. */
    private fun crash(): DefaultCrashUI {
        // The handler is called directly for the main thread, as a real crash there would be; it
        // ends by calling exit, hence the expected Exit.
        assertThrows(Exit::class.java) { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, IllegalStateException("boom")) }
        // Drains started intents in order until the crash screen's one; any before it are
        // discarded, and first() throws if none matches.
        val intent = generateSequence { TestSupport.nextStartedActivity() }.first { it.component?.className == DefaultCrashUI::class.java.name }
        return Robolectric.buildActivity(DefaultCrashUI::class.java, intent).setup().get()
    }

    /**
     * Drains every intent started since the last drain, leaving the queue empty.
     */
    private fun started(): List<Intent> = generateSequence { TestSupport.nextStartedActivity() }.toList()

    @Test
    fun crashScreenShowsDetailsWithShareCopyAndClose() {
        launch()
        val screen = crash()
        screen.findViewById<View>(R.id.nc_crash_more_info_button)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Neutral copies the details: the clipboard must hold the stack trace with the exception
        // message.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        val copied = screen.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied.contains("Stack trace") && copied.contains("IllegalStateException: boom"))
        // Positive shares, seen as a chooser being the last activity started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Intent.ACTION_CHOOSER, started().last().action)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun crashScreenWithoutDetailsHidesTheButtonAndRestarts() {
        launch()
        // Switched off after launch but before the crash, so the crash screen reads the new
        // setting when it is created.
        CustomActivityOnCrash.setShowErrorDetails(false)
        val screen = crash()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.nc_crash_more_info_button)!!.visibility)
        val restart = screen.findViewById<Button>(R.id.nc_crash_restart_button)!!
        assertEquals("重新启动", restart.text.toString())
        // Restart also ends the process through exit, so the click throws Exit; MainActivity must
        // still be the one activity started.
        assertThrows(Exit::class.java) { restart.performClick() }
        idle()
        assertEquals(MainActivity::class.java.name, started().single().component!!.className)
    }
}
