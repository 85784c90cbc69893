/*
 * Event classes posted on EventBus; each carries only the values given to its constructor and has
 * no behaviour of its own.
 */
package com.solneto.screencapture.event

import com.solneto.screencapture.database.ScreenRecordBean
import com.solneto.screencapture.record.VideoEncodeConfig
import java.io.File

class RecordStartEvent

class RecordStopEvent(val record: ScreenRecordBean, val success: Boolean)

class RecordPauseEvent

class RecordResumeEvent

/**
 * Whole seconds, the same unit the float windows' updateTime takes.
 */
class RecordTimeTickEvent(val totalSeconds: Int)

/** The recorder finished writing [file]; SaveRecordTask stores it. */
class RecordFileSuccessEvent(val file: File, val video: VideoEncodeConfig, val totalMillis: Long)

class ScreenshotEvent(val imageFile: File)

class NotificationEnableEvent(val enabled: Boolean)

class NewGifEvent(val gifPath: File)

class LoginEvent
