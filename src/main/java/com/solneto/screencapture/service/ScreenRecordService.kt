/*
 * Keeps a foreground service running while the app records or captures the screen. onStartCommand
 * turns the "code" and "data" extras of a screen-capture permission result into a MediaProjection,
 * hands it to RecordInstance, and records or captures according to the "type" extra. Broadcasts
 * whose action is the package name plus "-screenrecord" reach the inner ScreenshotReceiver, which
 * starts, stops or captures. It also sends users who are not logged in to MainActivity and can
 * stop the floating window service. EventBus events switch the notification between idle and
 * recording, show or remove it, and queue saving a finished file on the database executor.
 */
package com.solneto.screencapture.service

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.IBinder
import android.util.Log
import androidx.core.content.ContextCompat

import com.solneto.screencapture.event.NotificationEnableEvent
import com.solneto.screencapture.event.RecordFileSuccessEvent
import com.solneto.screencapture.event.RecordStartEvent
import com.solneto.screencapture.notification.NotificationChannelBuilder
import com.solneto.screencapture.notification.RealNotificationChannelBuilder
import com.solneto.screencapture.notification.RealNotifications
import com.solneto.screencapture.record.RecordInstance
import com.solneto.screencapture.record.RecordPrefUtils
import com.solneto.screencapture.record.StartRecordActivity
import com.solneto.screencapture.ui.MainActivity
import com.solneto.xbqcore.base.AppExecutors
import com.solneto.xbqcore.utils.AndroidUtils
import com.solneto.xbqcore.utils.CacheUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScreenRecordService : Service() {
    companion object {
        const val TAG = "ScreenRecordService"
    }

    /**
     * Lazy, so getSystemService runs only on first use, after the service has its base context.
     */
    val mMediaProjectionManager by lazy {
        getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
    }

    lateinit var handler: Handler
    /**
     * Holds the last state given to updateNotification, so showNotification can rebuild the same
     * notification.
     */
    var isRecording = false
    lateinit var realNotifications: RealNotifications
    /**
     * An inner class, so goMainAndLogin can start activities through the service itself.
     */
    lateinit var receiver:ScreenshotReceiver
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        receiver = ScreenshotReceiver()
        val filter = IntentFilter(packageName + "-screenrecord")
        // From API 33 (TIRAMISU) a runtime receiver must declare whether it is exported; this one
        // only accepts broadcasts from this app, below 33 through a signature permission.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        val builder: NotificationChannelBuilder = RealNotificationChannelBuilder()
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        realNotifications = RealNotifications(this, builder, manager)
        // Enters the foreground at once with the idle notification.
        updateNotification(false)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG,"onStartCommand")
        if(intent != null) {
            val resultCode = intent.getIntExtra("code", -1)
            val resultData = intent.getParcelableExtra<Intent?>("data")
            // When the "type" extra is missing, the service records.
            val type = intent.getIntExtra("type", StartRecordActivity.ARG_TYPE_RECORD)
            // A null intent after a sticky restart, or an intent with no "data", only keeps the
            // service running.
            if (resultData != null) {
                //获取MediaProjection后录屏或截图
                val mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, resultData)
                if (mediaProjection != null) {
                    // The projection is stored in RecordInstance before either action starts. A
                    // type that matches neither constant stores it but starts nothing.
                    RecordInstance.setMediaProjection(mediaProjection)
                    when (type) {
                        StartRecordActivity.ARG_TYPE_RECORD -> {
                            doRecord()
                        }
                        StartRecordActivity.ARG_TYPE_CAPTURE -> {
                            doCapture()
                        }
                    }
                    Log.e(TAG, "mMediaProjection created: $mediaProjection")
                }
            }
        }
        return START_STICKY
    }

    private fun doCapture() {
        RecordInstance.capture(300)
    }

    private fun doRecord() {
        RecordInstance.startRecorder()
    }

    override fun onDestroy() {
        // Undoes both registrations made in onCreate.
        unregisterReceiver(receiver)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun updateNotification(isRecording: Boolean) {
        this.isRecording = isRecording
        val notification = realNotifications.createWidgetServiceNotification(MainActivity::class.java, this::class.java, "", isRecording)
        // A repeated call with id 18 replaces the posted notification rather than adding a second
        // one.
        startForeground(18, notification)
    }

    fun showNotification(){
        updateNotification(isRecording)
    }

    fun hideNotification(){
        // Removes the notification and leaves the foreground state, while the service keeps
        // running. showNotification re-enters it using the saved isRecording.
        stopForeground(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onStart(event: RecordStartEvent){
        updateNotification(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onStop(event: RecordFileSuccessEvent){
        updateNotification(false)
        val file = event.file
        val video = event.video
        // Resets the notification to idle first, then saves the file through AppExecutors.runDbIO,
        // off the main thread where the event arrives.
        AppExecutors.runDbIO(SaveRecordTask(file, event, video))
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onNotificationEnable(event: NotificationEnableEvent){
        if(event.enabled){
            showNotification()
        } else {
            hideNotification()
        }
    }

    inner class ScreenshotReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            val cmd = intent?.getStringExtra("cmd")
            when(cmd){
                "capture" -> {
                    // A user who is not logged in gets no capture. MainActivity opens instead with
                    // "login_and_capture".
                    if(CacheUtils.isLogin()){
                        val from = intent?.getStringExtra("from")
                        // A request from the notification collapses the status bar first and
                        // passes 350 to capture instead of calling it with no argument.
                        if("notification" == from){
                            AndroidUtils.collapseStatusBar()
                            RecordInstance.capture(350)
                        } else {
                            RecordInstance.capture()
                        }
                    } else {
                        goMainAndLogin(context, "login_and_capture")
                    }
                }
                "save-capture" ->{
                }
                "close-floatwindow" -> {
                    // The preference is cleared before the service is stopped, so the floating
                    // window stays off.
                    RecordPrefUtils.setEnableFloatWindow(false)
                    context?.stopService(Intent(context, HandleFloatWindowService::class.java))
                }
                "start" -> {
                    if(CacheUtils.isLogin()){
                        val from = intent?.getStringExtra("from")
                        // Both branches start the recorder. The notification path only adds
                        // collapsing the status bar.
                        if("notification" == from){
                            AndroidUtils.collapseStatusBar()
                            RecordInstance.startRecorder()
                        } else {
                            RecordInstance.startRecorder()
                        }
                    } else {
                        goMainAndLogin(context, "login_and_record")
                    }
                }
                "stop" -> {
                    // Stopping needs no login check.
                    RecordInstance.stopRecorder()
                }
            }
        }

        fun goMainAndLogin(context: Context?, cmd: String) {
            AndroidUtils.collapseStatusBar()
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("cmd", cmd)
            // Starts the activity through the outer service rather than the context argument, so a
            // null context still works. FLAG_ACTIVITY_NEW_TASK is required when an activity is
            // started from a non-activity context.
            this@ScreenRecordService.startActivity(intent)
        }
    }
}
