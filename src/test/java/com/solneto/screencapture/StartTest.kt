/*
 * Checks the launcher path: MainActivity runs under the App class, shows the record button and
 * starts ScreenRecordService. A "login_and_capture" command signs the user in and then starts
 * StartRecordActivity with the capture type.
 */
package com.solneto.screencapture

import android.content.Intent
import com.solneto.screencapture.TestSupport.launch
import com.solneto.screencapture.TestSupport.nextStartedActivity
import com.solneto.screencapture.record.StartRecordActivity
import com.solneto.screencapture.service.ScreenRecordService
import com.solneto.screencapture.ui.MainActivity
import com.solneto.xbqcore.utils.CacheUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsRecordScreenAndStartsRecordService() {
        val activity = launch()
        assertTrue(activity.application is App)
        assertTrue(activity.findViewById<android.view.View>(R.id.rl_record_button)!!.isShown)
        // The first service started after launch must be ScreenRecordService.
        assertEquals(ScreenRecordService::class.java.name, shadowOf(activity.application).nextStartedService.component!!.className)
    }

    @Test
    fun loginAndCaptureCommandSignsInThenAsksForCapture() {
        assertFalse(CacheUtils.isLogin())
        launch(Intent(TestSupport.app, MainActivity::class.java).putExtra("cmd", "login_and_capture"))
        assertTrue(CacheUtils.isLogin())
        val started = generateSequence { nextStartedActivity() }.first { it.component?.className == StartRecordActivity::class.java.name }
        // The type extra must equal the capture constant; 0 is read if it is absent.
        assertEquals(StartRecordActivity.ARG_TYPE_CAPTURE, started.getIntExtra("type", 0))
    }
}
