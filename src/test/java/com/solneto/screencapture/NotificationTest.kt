/*
 * Drives the screen-record service's foreground notification under Robolectric and checks what
 * each action does. startService launches MainActivity first, which resets the recorder singleton
 * and the EventBus subscribers, and only then builds and creates the service. tap finds an action
 * on the last foreground notification, sends its PendingIntent and drains the main looper. The
 * first test signs in, injects a media projection and collects ScreenshotEvent posts. The second
 * stays signed out and checks the activities started, the float-window preference and the
 * foreground state.
 */
package com.solneto.screencapture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Looper
import com.solneto.screencapture.TestSupport.idle
import com.solneto.screencapture.TestSupport.launch
import com.solneto.screencapture.TestSupport.signIn
import com.solneto.screencapture.TestSupport.waitFor
import com.solneto.screencapture.event.NotificationEnableEvent
import com.solneto.screencapture.event.ScreenshotEvent
import com.solneto.screencapture.record.RecordInstance
import com.solneto.screencapture.record.RecordPrefUtils
import com.solneto.screencapture.service.HandleFloatWindowService
import com.solneto.screencapture.service.ScreenRecordService
import com.solneto.screencapture.ui.MainActivity
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationTest {
    /**
     * Filled by onScreenshot only while this instance is registered with EventBus; JUnit makes a
     * new instance for each test, so it starts empty.
     */
    private val screenshots = mutableListOf<ScreenshotEvent>()

    @Subscribe
    fun onScreenshot(event: ScreenshotEvent) { screenshots.add(event) }

    private fun startService(): ScreenRecordService {
        launch()
        // Created after launch, because launch clears EventBus subscriptions; anything the service
        // registers during create is therefore kept.
        return Robolectric.buildService(ScreenRecordService::class.java).create().get()
    }

    /** Taps the notification action titled [title]. */
    private fun tap(service: ScreenRecordService, title: String) {
        // single fails the test when no action, or more than one, carries the title.
        shadowOf(service).lastForegroundNotification.actions.single { it.title == title }.actionIntent.send()
        idle()
    }

    /**
     * Empties the app's queue of started activities: generateSequence stops at the first null, so
     * a later call sees only newer starts.
     */
    private fun startedActivities() = generateSequence { TestSupport.nextStartedActivity() }.toList()

    @Test
    fun notificationCaptureSavesScreenshotAndOpensEditor() {
        val service = startService()
        signIn()
        EventBus.getDefault().register(this)
        val manager = service.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The !! fails here if the manager returns no projection; RecordInstance holds it for the
        // capture action.
        RecordInstance.setMediaProjection(manager.getMediaProjection(Activity.RESULT_OK, Intent())!!)
        tap(service, "截屏")
        // Moves the main-looper clock 350 ms so delayed posts run; waitFor then polls while
        // background work posts back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350))
        waitFor { screenshots.isNotEmpty() }
        val file = screenshots.single().imageFile
        assertEquals("screenshot", file.parentFile!!.name)
        assertTrue(file.name.endsWith(".jpg") && file.length() > 0)
        val editor = startedActivities().single { it.component?.className == EditImageActivity::class.java.name }
        // The editor must be given the very file that was saved, as its output path.
        assertEquals(file.absolutePath, editor.getStringExtra(EditImageActivity.EXTRA_OUTPUT))
        // Skipped if an assertion fails earlier, but the next launch's reset clears the bus
        // anyway.
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun notificationCommandsSignedOutOpenMainAndOthersAct() {
        val service = startService()
        tap(service, "截屏")
        tap(service, "录屏")
        // Signed out, both actions only open MainActivity with a cmd extra; comparing sets ignores
        // their order.
        val commands = startedActivities().filter { it.component?.className == MainActivity::class.java.name }.map { it.getStringExtra("cmd") }.toSet()
        assertEquals(setOf("login_and_capture", "login_and_record"), commands)

        RecordPrefUtils.setEnableFloatWindow(true)
        tap(service, "关闭悬浮窗")
        assertFalse(RecordPrefUtils.enableFloatWindow())
        // Turning the float window off both clears the preference and stops
        // HandleFloatWindowService.
        assertEquals(HandleFloatWindowService::class.java.name, shadowOf(TestSupport.app).nextStoppedService.component!!.className)

        EventBus.getDefault().post(NotificationEnableEvent(false))
        idle()
        // Posting false takes the service out of the foreground; posting true below brings it
        // back.
        assertTrue(shadowOf(service).isForegroundStopped)
        EventBus.getDefault().post(NotificationEnableEvent(true))
        idle()
        assertFalse(shadowOf(service).isForegroundStopped)
    }
}
