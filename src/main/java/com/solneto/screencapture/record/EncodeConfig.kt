package com.solneto.screencapture.record

import android.media.MediaCodecInfo
import android.media.MediaFormat

/**
 * 视频编码参数
 */
class VideoEncodeConfig(
    val width: Int,
    val height: Int,
    val bitrate: Int,
    val framerate: Int,
    val iframeInterval: Int,
    val codecName: String,
    val mimeType: String
) {
    fun toFormat(): MediaFormat = MediaFormat.createVideoFormat(mimeType, width, height).apply {
        setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
        setInteger(MediaFormat.KEY_FRAME_RATE, framerate)
        setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval)
    }

    override fun toString() =
        "VideoEncodeConfig(${width}x$height, bitrate=$bitrate, framerate=$framerate, iframeInterval=$iframeInterval, codec=$codecName, mime=$mimeType)"
}

/**
 * 音频编码参数
 */
class AudioEncodeConfig(
    val codecName: String,
    val mimeType: String,
    val bitRate: Int,
    val sampleRate: Int,
    val channelCount: Int,
    val profile: Int
) {
    fun toFormat(): MediaFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount).apply {
        setInteger(MediaFormat.KEY_AAC_PROFILE, profile)
        setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
    }

    override fun toString() =
        "AudioEncodeConfig(codec=$codecName, mime=$mimeType, bitRate=$bitRate, sampleRate=$sampleRate, channels=$channelCount, profile=$profile)"
}
