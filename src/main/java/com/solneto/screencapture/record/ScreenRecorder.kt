package com.solneto.screencapture.record

import android.annotation.SuppressLint
import android.hardware.display.VirtualDisplay
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaMuxer
import android.media.MediaRecorder
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 录屏器：把虚拟屏幕编码为H.264（可选麦克风AAC），写入mp4。
 * Runs on its own thread from start() until quit(); the encoder's input surface is set on the
 * virtual display, which RecordInstance creates without one.
 */
class ScreenRecorder(
    private val video: VideoEncodeConfig,
    private val audio: AudioEncodeConfig?,
    private val virtualDisplay: VirtualDisplay,
    private val path: String
) {
    interface Callback {
        fun onStart()

        fun onRecording(presentationTimeUs: Long)

        fun onStop(error: Throwable?)
    }

    private var callback: Callback? = null
    private val quit = AtomicBoolean(false)
    private val bufferInfo = MediaCodec.BufferInfo()
    private var muxer: MediaMuxer? = null
    private var muxerStarted = false
    private var videoTrack = -1
    private var audioTrack = -1

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun start() {
        Thread({ record() }, "ScreenRecorder").start()
    }

    fun quit() {
        quit.set(true)
    }

    @SuppressLint("MissingPermission")
    private fun record() {
        var error: Throwable? = null
        var videoEncoder: MediaCodec? = null
        var audioEncoder: MediaCodec? = null
        var mic: AudioRecord? = null
        try {
            muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            videoEncoder = MediaCodec.createByCodecName(video.codecName).apply {
                configure(video.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                virtualDisplay.surface = createInputSurface()
                start()
            }
            if (audio != null) {
                audioEncoder = MediaCodec.createByCodecName(audio.codecName).apply {
                    configure(audio.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    start()
                }
                val channel = if (audio.channelCount == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
                val size = AudioRecord.getMinBufferSize(audio.sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT)
                mic = AudioRecord(MediaRecorder.AudioSource.MIC, audio.sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT, size * 2)
                mic.startRecording()
            }
            callback?.onStart()
            var videoDone = false
            var audioDone = audioEncoder == null
            var endSent = false
            var endNanos = 0L
            val startNanos = System.nanoTime()
            // After the end is signalled an encoder gets two seconds to give its end of stream.
            while ((!videoDone || !audioDone) && !(endSent && System.nanoTime() - endNanos > 2_000_000_000L)) {
                if (quit.get() && !endSent) {
                    endSent = true
                    endNanos = System.nanoTime()
                    videoEncoder.signalEndOfInputStream()
                }
                if (!audioDone) feedAudio(audioEncoder!!, mic!!, startNanos, endSent)
                if (!videoDone) videoDone = drain(videoEncoder, true)
                if (!audioDone) audioDone = drain(audioEncoder!!, false)
            }
        } catch (e: Exception) {
            Log.e("ScreenRecorder", "recording failed", e)
            error = e
        } finally {
            virtualDisplay.surface = null
            mic?.run { stop(); release() }
            videoEncoder?.run { runCatching { stop() }; release() }
            audioEncoder?.run { runCatching { stop() }; release() }
            muxer?.run {
                if (muxerStarted) runCatching { stop() }.onFailure { if (error == null) error = it }
                release()
            }
            if (!muxerStarted && error == null) error = IllegalStateException("no frame was recorded")
            callback?.onStop(error)
        }
    }

    /** Hands one read of the microphone to the audio encoder, or its end once stopping. */
    private fun feedAudio(encoder: MediaCodec, mic: AudioRecord, startNanos: Long, end: Boolean) {
        val index = encoder.dequeueInputBuffer(10_000)
        if (index < 0) return
        val buffer = encoder.getInputBuffer(index)!!
        val read = if (end) 0 else mic.read(buffer, buffer.remaining()).coerceAtLeast(0)
        val ptsUs = (System.nanoTime() - startNanos) / 1000
        encoder.queueInputBuffer(index, 0, read, ptsUs, if (end) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
    }

    /** Writes what the encoder has ready; true once it gave its end of stream. */
    private fun drain(encoder: MediaCodec, isVideo: Boolean): Boolean {
        val index = encoder.dequeueOutputBuffer(bufferInfo, 10_000)
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            val track = muxer!!.addTrack(encoder.outputFormat)
            if (isVideo) videoTrack = track else audioTrack = track
            if (videoTrack >= 0 && (audio == null || audioTrack >= 0)) {
                muxer!!.start()
                muxerStarted = true
            }
            return false
        }
        if (index < 0) return false
        val buffer = encoder.getOutputBuffer(index)!!
        val isConfig = bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
        if (muxerStarted && !isConfig && bufferInfo.size > 0) {
            buffer.position(bufferInfo.offset).limit(bufferInfo.offset + bufferInfo.size)
            muxer!!.writeSampleData(if (isVideo) videoTrack else audioTrack, buffer, bufferInfo)
            if (isVideo) callback?.onRecording(bufferInfo.presentationTimeUs)
        }
        encoder.releaseOutputBuffer(index, false)
        return bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
    }
}
