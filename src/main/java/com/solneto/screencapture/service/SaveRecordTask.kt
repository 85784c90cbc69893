package com.solneto.screencapture.service

import com.solneto.screencapture.database.ScreenRecordBean
import com.solneto.screencapture.database.ScreenRecordDatabase
import com.solneto.screencapture.event.RecordFileSuccessEvent
import com.solneto.screencapture.event.RecordStopEvent
import com.solneto.screencapture.record.VideoEncodeConfig
import com.solneto.xbqcore.base.AppExecutors
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 保存录屏记录，然后在主线程发出 RecordStopEvent
 */
class SaveRecordTask(val file: File, val event: RecordFileSuccessEvent, val video: VideoEncodeConfig) : Runnable {
    override fun run() {
        val bean = ScreenRecordDatabase.get().insert(
            ScreenRecordBean(
                path = file.absolutePath,
                name = file.name,
                duration = event.totalMillis,
                size = file.length(),
                width = video.width,
                height = video.height,
                time = System.currentTimeMillis()
            )
        )
        AppExecutors.runOnUI { EventBus.getDefault().post(RecordStopEvent(bean, true)) }
    }
}
