package com.solneto.screencapture.record

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import com.solneto.screencapture.service.ScreenRecordService

/**
 * 申请录屏授权，把授权结果交给 ScreenRecordService
 */
class StartRecordActivity : Activity() {
    companion object {
        const val ARG_TYPE_RECORD = 1
        const val ARG_TYPE_CAPTURE = 2
        private const val REQUEST_CODE_MEDIA_PROJECTION = 1

        fun startRecord(context: Context) = start(context, ARG_TYPE_RECORD)

        fun startCapture(context: Context) = start(context, ARG_TYPE_CAPTURE)

        private fun start(context: Context, type: Int) {
            val intent = Intent(context, StartRecordActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_MEDIA_PROJECTION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_MEDIA_PROJECTION && resultCode == RESULT_OK && data != null) {
            val intent = Intent(this, ScreenRecordService::class.java)
            intent.putExtra("code", resultCode)
            intent.putExtra("data", data)
            intent.putExtra("type", getIntent().getIntExtra("type", ARG_TYPE_RECORD))
            startService(intent)
        }
        finish()
    }
}
