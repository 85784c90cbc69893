/*
 * Drives the floating-window service under Robolectric by finding its handle and panel among the
 * views it added to the window manager. It checks that the two swap and that panel start depends
 * on sign-in. It also checks that record events update both time labels and that the package
 * broadcast hides and shows the handle. Destroying the service must remove both views.
 */
package com.solneto.screencapture

import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.solneto.screencapture.TestSupport.idle
import com.solneto.screencapture.TestSupport.launch
import com.solneto.screencapture.TestSupport.signIn
import com.solneto.screencapture.event.RecordStartEvent
import com.solneto.screencapture.event.RecordTimeTickEvent
import com.solneto.screencapture.record.StartRecordActivity
import com.solneto.screencapture.service.HandleFloatWindowService
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FloatWindowTest {
    /**
     * Every view the service has added through its WindowManager, as recorded by Robolectric's
     * shadow.
     */
    private fun windows(service: HandleFloatWindowService) =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java)).views

    private fun View.click(id: Int) = findViewById<View>(id)!!.performClick()

    @Test
    fun handleAndPanelSwapAndReachTheRecorder() {
        launch()
        // Granted before the service is created, since its overlay views are looked up right after
        // create and startCommand.
        ShadowSettings.setCanDrawOverlays(true)
        val controller = Robolectric.buildService(HandleFloatWindowService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        // single() fails unless exactly one added view holds the handle's time label; the panel is
        // found the same way by its start button.
        val handle = windows(service).single { it.findViewById<View>(R.id.tv_handle_time) != null }
        val panel = windows(service).single { it.findViewById<View>(R.id.btn_panel_start) != null }
        assertEquals(View.VISIBLE to View.GONE, handle.visibility to panel.visibility)
        handle.performClick()
        assertEquals(View.GONE to View.VISIBLE, handle.visibility to panel.visibility)
        panel.click(R.id.btn_panel_hide)
        assertEquals(View.VISIBLE to View.GONE, handle.visibility to panel.visibility)

        // signed out: only a toast
        handle.performClick()
        panel.click(R.id.btn_panel_start)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        // A screenshot tap while signed out leaves the panel showing.
        panel.click(R.id.btn_panel_screenshot)
        assertEquals(View.VISIBLE, panel.visibility)
        // signed in: without a projection the recorder asks for the screen-capture consent
        signIn()
        // Once signed in, start folds the panel back to the handle.
        panel.click(R.id.btn_panel_start)
        assertEquals(View.VISIBLE to View.GONE, handle.visibility to panel.visibility)
        assertEquals(StartRecordActivity::class.java.name, TestSupport.nextStartedActivity()!!.component!!.className)

        EventBus.getDefault().post(RecordStartEvent())
        // 65 seconds is expected as 01:05, one minute five seconds, on both labels; the start
        // event must also reveal the stop button.
        EventBus.getDefault().post(RecordTimeTickEvent(65))
        idle()
        assertEquals("01:05", handle.findViewById<TextView>(R.id.tv_handle_time)!!.text.toString())
        assertEquals("01:05", panel.findViewById<TextView>(R.id.tv_panel_time)!!.text.toString())
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.btn_panel_stop)!!.visibility)

        // Commands travel as a broadcast with action packageName + "-floatwindow" and a cmd extra,
        // limited to this package; "hide" hides the handle and "show" brings it back.
        service.sendBroadcast(Intent(service.packageName + "-floatwindow").putExtra("cmd", "hide").setPackage(service.packageName))
        idle()
        assertEquals(View.GONE, handle.visibility)
        service.sendBroadcast(Intent(service.packageName + "-floatwindow").putExtra("cmd", "show").setPackage(service.packageName))
        idle()
        assertEquals(View.VISIBLE, handle.visibility)

        // Destroying must take both views off the window manager; the identity check ignores any
        // other views there.
        controller.destroy()
        assertTrue(windows(service).none { it === handle || it === panel })
    }
}
