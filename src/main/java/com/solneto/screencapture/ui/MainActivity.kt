package com.solneto.screencapture.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.solneto.screencapture.R
import com.solneto.screencapture.ensureLogin
import com.solneto.screencapture.record.RecordInstance
import com.solneto.screencapture.service.ScreenRecordService
import com.solneto.xbqcore.utils.ServiceUtils

/**
 * 主界面：录屏、截图、我的录屏、GIF、本地视频
 */
class MainActivity : AppCompatActivity() {
    private val screens = listOf<Pair<Int, () -> Fragment>>(
        R.id.tab_record to ::RecordFragment,
        R.id.tab_screenshot to ::ScreenshotFragment,
        R.id.tab_my_record_videos to ::MyRecordVideosFragment,
        R.id.tab_gif_list to ::GifListFragment,
        R.id.tab_local_videos to ::LocalVideosFragment
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sc_activity_main)
        for ((tab, screen) in screens) {
            findViewById<View>(tab)!!.setOnClickListener { show(screen()) }
        }
        if (savedInstanceState == null) show(RecordFragment())
        ServiceUtils.startForegroundService(ScreenRecordService::class.java)
        handleCmd(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleCmd(intent)
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit()
    }

    /**
     * ScreenRecordService sends a signed-out user here with the action to resume after sign-in.
     */
    private fun handleCmd(intent: Intent?) {
        when (intent?.getStringExtra("cmd")) {
            "login_and_capture" -> ensureLogin { RecordInstance.capture() }
            "login_and_record" -> ensureLogin { RecordInstance.startRecorder() }
        }
    }
}
