/*
 * Checks the main screen's recording settings against RecordPrefUtils under Robolectric. Each
 * launch resets the recorder singleton and EventBus and builds a fresh MainActivity, so a second
 * launch shows whether stored preferences are read back into the controls. The tests click widgets
 * and answer permission requests, dialogs and activity results through Robolectric shadows. They
 * then check what is stored, what is checked on screen, and which activities, services or EventBus
 * events follow.
 */
package com.solneto.screencapture

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.solneto.screencapture.TestSupport.answerPermissions
import com.solneto.screencapture.TestSupport.idle
import com.solneto.screencapture.TestSupport.grant
import com.solneto.screencapture.TestSupport.grantStorage
import com.solneto.screencapture.TestSupport.launch
import com.solneto.screencapture.TestSupport.signIn
import com.solneto.screencapture.TestSupport.startedService
import com.solneto.screencapture.event.NotificationEnableEvent
import com.solneto.screencapture.event.RecordStartEvent
import com.solneto.screencapture.event.RecordStopEvent
import com.solneto.screencapture.event.RecordTimeTickEvent
import com.solneto.screencapture.database.ScreenRecordBean
import com.solneto.screencapture.record.RecordPrefUtils
import com.solneto.screencapture.record.StartRecordActivity
import com.solneto.screencapture.service.HandleFloatWindowService
import com.solneto.screencapture.service.RecordConstants
import com.solneto.screencapture.ui.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordSettingsTest {
    /**
     * !! fails at once if the id is missing from the layout; checked casts to CompoundButton, so
     * it serves radio buttons and switches alike.
     */
    private fun MainActivity.view(id: Int) = findViewById<View>(id)!!
    private fun MainActivity.checked(id: Int) = (view(id) as CompoundButton).isChecked

    @Test
    fun qualityAndOrientationAreStoredAndCheckedAgainAfterRestart() {
        val activity = launch()
        activity.view(R.id.rb_super_quality).performClick()
        activity.view(R.id.rb_record_horizontal).performClick()
        assertEquals(RecordConstants.RECORD_QUALITY_SUPPER, RecordPrefUtils.getQuality())
        assertEquals(RecordConstants.RECORD_ORIENTATION_HORIZONTAL, RecordPrefUtils.getOrientation())
        // A new activity, so its radio buttons can only be checked from the stored preferences;
        // the opposing buttons must be cleared.
        val again = launch()
        assertTrue(again.checked(R.id.rb_super_quality) && again.checked(R.id.rb_record_horizontal))
        assertFalse(again.checked(R.id.rb_standard_quality) || again.checked(R.id.rb_record_vertical))
    }

    @Test
    fun voiceSwitchRefusedStaysOff() {
        val activity = launch()
        activity.view(R.id.switch_toggle_voice).performClick()
        answerPermissions(activity, granted = false)
        // The refusal leaves the stored choice on; the relaunch below checks that the switch is
        // shown off.
        assertTrue(RecordPrefUtils.enableVoice())
        // back on the screen the switch shows the missing microphone permission
        val again = launch()
        assertFalse(again.checked(R.id.switch_toggle_voice))
    }

    @Test
    fun floatWindowSwitchAsksForOverlayPermissionThenStartsTheService() {
        // switched on earlier, but the overlay permission is gone: coming back asks for nothing and keeps the choice
        RecordPrefUtils.setEnableFloatWindow(true)
        val activity = launch()
        assertNull(TestSupport.nextStartedActivity())
        assertTrue(RecordPrefUtils.enableFloatWindow())
        assertFalse(activity.checked(R.id.switch_toggle_float_window))
        // Without overlay permission the click sends the user to the system overlay settings
        // instead of turning the window on.
        activity.view(R.id.switch_toggle_float_window).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, TestSupport.nextStartedActivity()!!.action)
        ShadowSettings.setCanDrawOverlays(true)
        // With permission granted, the two clicks must end with the preference on and the
        // float-window service started.
        activity.view(R.id.switch_toggle_float_window).performClick()
        activity.view(R.id.switch_toggle_float_window).performClick()
        assertTrue(RecordPrefUtils.enableFloatWindow())
        // startedService takes the latest start of that service and passes over starts of other
        // services.
        assertEquals(HandleFloatWindowService::class.java.name, startedService(HandleFloatWindowService::class.java).component!!.className)
    }

    @Test
    fun recordWithFloatWindowAsksForOverlayPermissionThenRecords() {
        RecordPrefUtils.setEnableFloatWindow(true)
        val activity = launch()
        signIn()
        grantStorage()
        grant(android.Manifest.permission.RECORD_AUDIO)
        activity.view(R.id.rl_record_button).performClick()
        // Confirming the dialog opens the overlay settings for a result rather than starting a
        // recording straight away.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.action)
        ShadowSettings.setCanDrawOverlays(true)
        // The result code is canceled, yet recording goes ahead: canDrawOverlays, set just before,
        // decides.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        // 500 ms on the main clock lets delayed posts run before StartRecordActivity is looked for
        // among the started activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(generateSequence { TestSupport.nextStartedActivity() }.any { it.component?.className == StartRecordActivity::class.java.name })
    }

    /**
     * Each NotificationEnableEvent received while registered appends its flag, in the order
     * posted.
     */
    private val enabled = mutableListOf<Boolean>()

    @Subscribe
    fun onNotification(event: NotificationEnableEvent) { enabled.add(event.enabled) }

    @Test
    fun notificationSwitchAndRecordingBar() {
        val activity = launch()
        EventBus.getDefault().register(this)
        activity.view(R.id.switch_toggle_notification).performClick()
        // One click posts exactly one event, carrying false.
        assertEquals(listOf(false), enabled)
        // a later setting change keeps it off
        activity.view(R.id.rb_super_quality).performClick()
        assertFalse(activity.checked(R.id.switch_toggle_notification))
        // Changing quality must not post the notification event again or turn the switch back on.
        assertEquals(listOf(false), enabled)
        EventBus.getDefault().unregister(this)

        EventBus.getDefault().post(RecordStartEvent())
        // 3725 s is 1 h 2 min 5 s, which the bar shows as 01:02:05, with two-digit hours.
        EventBus.getDefault().post(RecordTimeTickEvent(3725))
        idle()
        assertEquals(View.VISIBLE, activity.view(R.id.v_recording_container).visibility)
        assertEquals("01:02:05", (activity.view(R.id.tv_recording_time) as TextView).text.toString())
        // A stop event hides the bar even when it reports failure.
        EventBus.getDefault().post(RecordStopEvent(ScreenRecordBean(), false))
        idle()
        assertEquals(View.GONE, activity.view(R.id.v_recording_container).visibility)
    }
}
