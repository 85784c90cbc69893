package com.solneto.screencapture

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.solneto.screencapture.record.COUNT_DOWN_STATUS_NOT_START
import com.solneto.screencapture.record.RecordInstance
import com.solneto.screencapture.ui.MainActivity
import com.solneto.xbqcore.utils.CacheUtils
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers shared by the tests: starting the app, waiting for its background work, resetting what outlives a test. */
object TestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper's clock pass the 100 ms after which BaseFragment registers with EventBus. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150))

    /** Runs the main looper until [done] holds (background executors post back to it). */
    fun waitFor(seconds: Int = 20, done: () -> Boolean) {
        // The deadline is wall-clock time, 20 s by default. The sleep gives background threads
        // time, and idle() runs what they post back.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            // Throws IllegalStateException("timed out") once the deadline passes.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    fun launch(intent: Intent? = null): MainActivity {
        // Clears the state left by earlier tests before the activity subscribes.
        reset()
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        // settle() lets fragments register with EventBus before the caller acts.
        return controller.setup().get().also { settle() }
    }

    fun signIn() = CacheUtils.setLoginToken("token")

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    fun grantStorage() = grant(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Opens a screen through its tab and answers its fragment. */
    inline fun <reified T : Fragment> open(activity: FragmentActivity, tab: Int): T {
        activity.findViewById<android.view.View>(tab)!!.performClick()
        settle()
        // single() throws unless exactly one fragment of type T is attached.
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /**
     * Returns null once all recorded starts have been consumed.
     */
    fun nextStartedActivity(): Intent? = shadowOf(app).nextStartedActivity

    /** The latest start of [service] (an earlier start of it, or of other services, is passed over). */
    fun startedService(service: Class<*>): Intent =
        generateSequence { shadowOf(app).nextStartedService }.last { it.component?.className == service.name }

    /** Answers the pending runtime permission request of [activity]. */
    fun answerPermissions(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        // One result per requested permission, all granted or all denied.
        val results = IntArray(request.requestedPermissions.size) {
            if (granted) android.content.pm.PackageManager.PERMISSION_GRANTED else android.content.pm.PackageManager.PERMISSION_DENIED
        }
        // Granted before the callback, so permission checks made inside it already pass.
        if (granted) grant(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        idle()
    }

    /** Static state that outlives a test in the same sandbox: the recorder singleton and EventBus subscribers. */
    fun reset() {
        RecordInstance.countDownStatus.set(COUNT_DOWN_STATUS_NOT_START)
        for (name in listOf("mMediaProjection", "mVirtualDisplay", "mImageReader", "mRecorder")) {
            RecordInstance::class.java.getDeclaredField(name).apply { isAccessible = true }.set(RecordInstance, null)
        }
        val bus = EventBus.getDefault()
        // Clearing these private EventBus maps drops every subscriber and sticky event, the app's
        // own included. The names must match EventBus's fields.
        for (name in listOf("subscriptionsByEventType", "typesBySubscriber", "stickyEvents")) {
            (EventBus::class.java.getDeclaredField(name).apply { isAccessible = true }.get(bus) as MutableMap<*, *>).clear()
        }
    }
}
