/*
 * Runs the full recording path under Robolectric: record button, StartRecordActivity's consent
 * result, ScreenRecordService, FloatCountDownService's countdown and the recorder held by the
 * RecordInstance singleton. Private fields of that singleton are read by reflection to check the
 * recorder, virtual display and projection. The test registers with EventBus to collect
 * RecordStartEvent and RecordStopEvent. One ServiceController is kept across passes, so a second
 * consent reaches the already created service. The last two tests cover failures: the projection
 * stopping during the countdown, and the recorder callback reporting an error.
 */
package com.solneto.screencapture

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.hardware.display.VirtualDisplay
import android.os.Looper
import com.solneto.screencapture.TestSupport.grant
import com.solneto.screencapture.TestSupport.grantStorage
import com.solneto.screencapture.TestSupport.idle
import com.solneto.screencapture.TestSupport.launch
import com.solneto.screencapture.TestSupport.nextStartedActivity
import com.solneto.screencapture.TestSupport.signIn
import com.solneto.screencapture.TestSupport.startedService
import com.solneto.screencapture.TestSupport.waitFor
import com.solneto.screencapture.event.RecordStartEvent
import com.solneto.screencapture.event.RecordStopEvent
import android.media.projection.MediaProjection
import com.solneto.screencapture.database.ScreenRecordDatabase
import com.solneto.screencapture.record.COUNT_DOWN_STATUS_NOT_START
import com.solneto.screencapture.record.COUNT_DOWN_STATUS_STARTED
import com.solneto.screencapture.record.VideoEncodeConfig
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import com.solneto.screencapture.record.FloatCountDownService
import com.solneto.screencapture.record.RecordInstance
import com.solneto.screencapture.record.RecordUtils
import com.solneto.screencapture.record.StartRecordActivity
import com.solneto.screencapture.service.ScreenRecordService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordTest {
    /**
     * Start and stop events in arrival order; events.last() below depends on that order.
     */
    private val events = mutableListOf<Any>()

    @Subscribe
    fun onStart(event: RecordStartEvent) { events.add(event) }

    @Subscribe
    fun onStop(event: RecordStopEvent) { events.add(event) }

    /**
     * getDeclaredField throws if the name is not a field of RecordInstance.
     */
    private fun field(name: String) = RecordInstance::class.java.getDeclaredField(name).apply { isAccessible = true }.get(RecordInstance)

    private lateinit var activity: Activity
    /**
     * Null before the first pass; later passes reuse the created service and only send it another
     * start command.
     */
    private var service: ServiceController<ScreenRecordService>? = null

    /**
     * launch must come first because it resets the singleton and EventBus; the permissions are
     * granted before the click, so no request is left pending.
     */
    private fun recordUntilCountDown(): Intent {
        activity = launch()
        signIn()
        grantStorage()
        grant(android.Manifest.permission.RECORD_AUDIO)
        EventBus.getDefault().register(this)
        return tapRecordUntilCountDown()
    }

    /** The record button's path up to the countdown: consent, the service's projection, the countdown service. */
    private fun tapRecordUntilCountDown(): Intent {
        activity.findViewById<android.view.View>(R.id.rl_record_button)!!.performClick()
        idle()
        // Skips any other queued activity starts up to the first one for StartRecordActivity.
        val consent = generateSequence { nextStartedActivity() }.first { it.component?.className == StartRecordActivity::class.java.name }
        val start = Robolectric.buildActivity(StartRecordActivity::class.java, consent).setup().get()
        val request = shadowOf(start).nextStartedActivityForResult
        // Granting the projection request finishes the consent activity and starts
        // ScreenRecordService; Robolectric only records that start, so its intent is delivered by
        // hand below.
        shadowOf(start).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        assertTrue(start.isFinishing)
        val serviceIntent = startedService(ScreenRecordService::class.java)
        // Flags 0 and start id 1 are passed to onStartCommand together with the intent the consent
        // screen sent.
        service = (service ?: Robolectric.buildService(ScreenRecordService::class.java).create()).withIntent(serviceIntent).startCommand(0, 1)
        assertEquals(COUNT_DOWN_STATUS_STARTED, RecordInstance.countDownStatus.get())
        // The countdown service is only recorded as started; the caller builds it with this
        // intent.
        return startedService(FloatCountDownService::class.java)
    }

    @Test
    fun recordButtonLeadsThroughConsentAndCountDownToRecorder() {
        val countDown = recordUntilCountDown()
        Robolectric.buildService(FloatCountDownService::class.java, countDown).create()
        // refused during the countdown
        RecordInstance.stopRecorder()
        RecordInstance.startRecorder()
        // Stopping and starting again during the countdown leaves the status at started.
        assertEquals(COUNT_DOWN_STATUS_STARTED, RecordInstance.countDownStatus.get())
        // Three seconds on the main clock let the countdown run out so the recorder is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNotNull(field("mRecorder"))
        val display = field("mVirtualDisplay") as VirtualDisplay
        val size = Point().also { display.display.getSize(it) }
        val config = RecordUtils.getVideoConfig()!!
        // The virtual display must have the width and height of the configured video.
        assertEquals(Point(config.width, config.height), size)
        waitFor { events.any { it is RecordStartEvent } }
        RecordInstance.stopRecorder()
        // ScreenRecordService hands the finished file to SaveRecordTask, which stores it
        waitFor { events.any { it is RecordStopEvent } }
        val stop = events.last() as RecordStopEvent
        assertTrue(stop.success)
        assertTrue(stop.record.path.contains("/video_record/") && File(stop.record.path).exists())
        // The database holds exactly this one record, equal to the one in the stop event.
        assertEquals(listOf(stop.record), ScreenRecordDatabase.get().all())
        assertEquals(config.width, stop.record.width)

        // the system ends the projection; a new consent records on a live display again
        (field("mMediaProjection") as MediaProjection).stop()
        idle()
        // The second pass reuses the service controller, so only a new start command reaches the
        // service.
        Robolectric.buildService(FloatCountDownService::class.java, tapRecordUntilCountDown()).create()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // A display that was still tied to the ended projection would be invalid here.
        assertTrue((field("mVirtualDisplay") as VirtualDisplay).display.isValid)
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun projectionStoppingUnexpectedlyResetsCountDownAndReportsFailure() {
        recordUntilCountDown()
        (field("mMediaProjection") as MediaProjection).stop()
        idle()
        // Stopping the projection before recording resets the countdown, clears the projection and
        // posts one failed stop event.
        assertEquals(COUNT_DOWN_STATUS_NOT_START, RecordInstance.countDownStatus.get())
        assertNull(field("mMediaProjection"))
        assertFalse((events.single { it is RecordStopEvent } as RecordStopEvent).success)
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun failedRecordingDeletesItsFileAndReportsFailure() {
        launch()
        EventBus.getDefault().register(this)
        val file = File(TestSupport.app.filesDir, "partial.mp4").apply { writeText("x") }
        // The callback is called directly with an encoder error, with no real recording behind it.
        RecordInstance.RecordCallback(file, VideoEncodeConfig(320, 480, 1, 30, 1, "c", "video/avc")).onStop(IOException("encoder"))
        assertFalse(file.exists())
        assertFalse((events.single() as RecordStopEvent).success)
        // The failure also shows a toast with this exact text.
        assertEquals("抱歉，视频录制失败， 请重新录制", ShadowToast.getTextOfLatestToast())
        EventBus.getDefault().unregister(this)
    }
}
