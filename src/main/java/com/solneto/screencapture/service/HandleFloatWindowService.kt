/*
 * Runs a service that shows two floating windows, a small handle and a tool panel, and keeps them
 * in step with recording and capturing done through RecordInstance. A tap on the handle swaps it
 * for the panel, and the panel's buttons start, stop or capture, but only for a logged-in user.
 * EventBus record events update the time and the record state of both windows on the main thread.
 * Broadcasts whose action is the package name plus "-floatwindow" reach HandleCmdReceiver, which
 * calls onShow or onHide. The shared isOpen flag is true only between onCreate and onDestroy, and
 * onStartCommand keeps the service in the foreground with notification id 18.
 */
package com.solneto.screencapture.service

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat

import com.solneto.screencapture.event.RecordPauseEvent
import com.solneto.screencapture.event.RecordResumeEvent
import com.solneto.screencapture.event.RecordStartEvent
import com.solneto.screencapture.event.RecordStopEvent
import com.solneto.screencapture.event.RecordTimeTickEvent
import com.solneto.screencapture.floatwindow.ScHandleFloatWindow
import com.solneto.screencapture.floatwindow.ScToolPanelFloatWindow
import com.solneto.screencapture.notification.NotificationChannelBuilder
import com.solneto.screencapture.notification.RealNotificationChannelBuilder
import com.solneto.screencapture.notification.RealNotifications
import com.solneto.screencapture.record.RecordInstance
import com.solneto.screencapture.record.RecordPrefUtils
import com.solneto.screencapture.ui.MainActivity
import com.solneto.xbqcore.utils.CacheUtils
import com.solneto.xbqcore.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 悬浮窗服务：显示录制把手和工具面板
 */
class HandleFloatWindowService : Service(), ScHandleFloatWindow.HandleFloatListener, ScToolPanelFloatWindow.ToolPanelListener, HandleCmdReceiver.HandleCmdListener {
    companion object {
        const val TAG = "HandleFloatWindow"
        /**
         * Lives in the companion object, so it is shared across instances. It is set in onCreate
         * and cleared in onDestroy.
         */
        var isOpen: Boolean = false
    }

    /**
     * Both windows are built with the service object and get set up by create in onCreate, which
     * hides the panel so only the handle shows at first.
     */
    var handleFW: ScHandleFloatWindow = ScHandleFloatWindow(this)
    var toolpanelFW: ScToolPanelFloatWindow = ScToolPanelFloatWindow(this)
    /**
     * Assigned in onCreate, which runs on the main thread, so Handler() binds to the main looper.
     * It is used only to bring the handle back after a screenshot.
     */
    lateinit var handler: Handler
    /**
     * Registered in onCreate and unregistered in onDestroy. These two calls must stay paired.
     */
    val cmdReceiver = HandleCmdReceiver(this)

    override fun onBind(intent: Intent?): IBinder? {
        Log.d(TAG, "onBind")
        // Returning null lets the service only be started, never bound.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        handleFW.create(this)
        toolpanelFW.create(this)
        toolpanelFW.hide()
        handler = Handler()
        isOpen = true
        EventBus.getDefault().register(this)
        // Only broadcasts with the package name plus "-floatwindow" as their action reach
        // cmdReceiver. RECEIVER_NOT_EXPORTED keeps other apps from sending them.
        ContextCompat.registerReceiver(this, cmdReceiver, IntentFilter(packageName + "-floatwindow"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onShow(context: Context?) {
        handleFW.show()
    }

    override fun onHide(context: Context?) {
        // Hides both windows. onShow brings back only the handle, not the panel.
        handleFW.hide()
        toolpanelFW.hide()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the handle is resized after a configuration change such as a rotation.
        handleFW.renewWindowSize()
    }

    /**
     * Builds a new RealNotifications on each call. startForeground with id 18 replaces any
     * notification already posted under that id, the same id that ScreenRecordService uses.
     */
    fun updateNotification(recording: Boolean) {
        val builder: NotificationChannelBuilder = RealNotificationChannelBuilder()
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val realNotifications = RealNotifications(this, builder, manager)
        val notification = realNotifications.createWidgetServiceNotification(MainActivity::class.java, this::class.java, "", recording)
        startForeground(18, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand")
        // Reads the saved orientation on every start command, so each restart shows the stored
        // value on the panel.
        toolpanelFW.setRecordOrientation(RecordPrefUtils.getOrientation())
        updateNotification(false)
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // the intent is null.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        handleFW.destory()
        toolpanelFW.destory()
        isOpen = false
        EventBus.getDefault().unregister(this)
        unregisterReceiver(cmdReceiver)
    }

    override fun onHandleClick(view: View) {
        // Swaps the handle for the full panel. onToolPanelHideClick swaps back.
        handleFW.hide()
        toolpanelFW.show()
    }

    override fun onToolPanelHideClick() {
        handleFW.show()
    }

    override fun onStartRecordClick() {
        // Only a logged-in user may record. Anyone else gets a toast asking them to log in first.
        if(CacheUtils.isLogin()){
            handleFW.show()
            toolpanelFW.hide()
            RecordInstance.startRecorder()
        } else {
            ToastUtils.show("请先登录")
        }
    }

    override fun onPauseRecordClick() {

    }

    override fun onResumeRecordClick() {

    }

    override fun onStopRecordClick() {
        // The windows are not touched here. onRecordStop updates them when the stop event arrives.
        RecordInstance.stopRecorder()
    }

    override fun onScreenshotClick() {
        if(CacheUtils.isLogin()){
            // Both windows are hidden before capture(10) is called. The handle is posted back 550
            // ms later, while the panel stays hidden.
            handleFW.hide()
            toolpanelFW.hide()
            RecordInstance.capture(10)
            handler.postDelayed({
                handleFW.show()
            }, 550)
        } else {
            ToastUtils.show("请先登录")
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the window updates below run on the UI
     * thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onRecordTimerTick(event: RecordTimeTickEvent) {
        handleFW.updateTime(event.totalSeconds)
        toolpanelFW.updateTime(event.totalSeconds)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onRecordStart(event: RecordStartEvent){
        handleFW.startRecord()
        toolpanelFW.onRecordStarted()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onRecordStop(event: RecordStopEvent){
        handleFW.stopRecord()
        toolpanelFW.onRecordStoped()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onRecordPause(event: RecordPauseEvent){
        // Pause and resume change only the panel. The handle keeps its recording state.
        toolpanelFW.onRecordPaused()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onRecordResume(event: RecordResumeEvent){
        toolpanelFW.onRecordResumed()
    }
}
