package com.solneto.screencapture.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solneto.screencapture.R
import com.solneto.screencapture.event.NewGifEvent
import com.solneto.screencapture.utils.VideoEditorUtils
import com.solneto.xbqcore.base.AppExecutors
import com.solneto.xbqcore.utils.PathUtils
import com.solneto.xbqcore.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 视频编辑：按起止秒数剪辑视频，或生成GIF
 */
class VideoEditActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_VIDEO_PATH = "video_path"
        const val RESULT_KEY_ORIGINAL_VIDEO_PATH = "original_video_path"
        const val RESULT_KEY_NEW_VIDEO_PATH = "new_video_path"

        fun intent(context: Context, videoPath: String): Intent =
            Intent(context, VideoEditActivity::class.java).putExtra(EXTRA_VIDEO_PATH, videoPath)
    }

    private lateinit var videoPath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sc_activity_video_edit)
        videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH) ?: return finish()
        findViewById<TextView>(R.id.tv_video_name)!!.text = File(videoPath).name
        findViewById<TextView>(R.id.btn_cut)!!.setOnClickListener { range()?.let { cut(it.first, it.second) } }
        findViewById<TextView>(R.id.btn_make_gif)!!.setOnClickListener { range()?.let { makeGif(it.first, it.second) } }
    }

    /** The start and end seconds; an end not after the start is refused. */
    private fun range(): Pair<Int, Int>? {
        val start = findViewById<EditText>(R.id.et_start_second)!!.text.toString().toIntOrNull() ?: 0
        val end = findViewById<EditText>(R.id.et_end_second)!!.text.toString().toIntOrNull() ?: 0
        if (end <= start) {
            ToastUtils.show("结束时间需大于开始时间")
            return null
        }
        return start to end
    }

    private fun cut(start: Int, end: Int) {
        val source = File(videoPath)
        val time = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        val output = File(source.parentFile, "剪辑-$time.${source.extension}")
        AppExecutors.runNetworkIO {
            val ok = VideoEditorUtils.cutVideo(start, end, videoPath, output.absolutePath)
            AppExecutors.runOnUI {
                if (ok) {
                    setResult(RESULT_OK, Intent()
                        .putExtra(RESULT_KEY_ORIGINAL_VIDEO_PATH, videoPath)
                        .putExtra(RESULT_KEY_NEW_VIDEO_PATH, output.absolutePath))
                    finish()
                } else {
                    ToastUtils.show("剪辑失败")
                }
            }
        }
    }

    private fun makeGif(start: Int, end: Int) {
        val output = PathUtils.newPackageDirFile("gif", ".gif")
        AppExecutors.runNetworkIO {
            val ok = VideoEditorUtils.convertToGif(start * 1000L, end * 1000L, videoPath, output.absolutePath)
            AppExecutors.runOnUI {
                if (ok) {
                    EventBus.getDefault().post(NewGifEvent(output))
                    ToastUtils.show("GIF已保存")
                } else {
                    ToastUtils.show("GIF生成失败")
                }
            }
        }
    }
}
