package com.solneto.screencapture.record

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.util.DisplayMetrics
import android.view.WindowManager
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.solneto.screencapture.service.RecordConstants
import com.solneto.xbqcore.utils.PublicUtils
import kotlin.math.max
import kotlin.math.min

object RecordUtils {
    private val metrics: DisplayMetrics
        get() = DisplayMetrics().also {
            val wm = PublicUtils.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getRealMetrics(it)
        }

    /** The screen's short side, its width when upright. */
    val smallScreenWidthPx get() = metrics.let { min(it.widthPixels, it.heightPixels) }

    /** The screen's long side, its height when upright. */
    val smallScreenHeightPx get() = metrics.let { max(it.widthPixels, it.heightPixels) }

    val screenDensityDpi get() = metrics.densityDpi

    /**
     * The short side and bitrate for each quality: common 480p, standard 720p, high 1080p, super
     * the full screen; the long side keeps the screen's shape, and horizontal swaps the two.
     * Null when no encoder takes that size.
     */
    fun getVideoConfig(): VideoEncodeConfig? {
        val screen = metrics
        val screenShort = min(screen.widthPixels, screen.heightPixels)
        val screenLong = max(screen.widthPixels, screen.heightPixels)
        val (shortSide, bitrate) = when (RecordPrefUtils.getQuality()) {
            RecordConstants.RECORD_QUALITY_COMMON -> 480 to 1_500_000
            RecordConstants.RECORD_QUALITY_HIGH -> 1080 to 6_000_000
            RecordConstants.RECORD_QUALITY_SUPPER -> screenShort to 10_000_000
            else -> 720 to 3_000_000
        }
        val small = min(shortSide, screenShort) / 2 * 2
        val large = (small.toLong() * screenLong / screenShort).toInt() / 2 * 2
        val vertical = RecordPrefUtils.getOrientation() == RecordConstants.RECORD_ORIENTATION_VERTICAL
        val width = if (vertical) small else large
        val height = if (vertical) large else small
        val mime = MediaFormat.MIMETYPE_VIDEO_AVC
        val codec = findEncoder(VideoEncodeConfig(width, height, bitrate, 30, 1, "", mime).toFormat()) ?: return null
        return VideoEncodeConfig(width, height, bitrate, 30, 1, codec, mime)
    }

    private fun findEncoder(format: MediaFormat): String? =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format)

    /**
     * AAC from the microphone, only while voice is on and the microphone is granted.
     */
    fun getAudioConfig(): AudioEncodeConfig? {
        if (!RecordPrefUtils.enableVoice() || !XXPermissions.isGranted(PublicUtils.getContext(), Permission.RECORD_AUDIO)) {
            return null
        }
        val mime = MediaFormat.MIMETYPE_AUDIO_AAC
        val format = MediaFormat.createAudioFormat(mime, 44100, 1).apply {
            setInteger(MediaFormat.KEY_BIT_RATE, 80_000)
        }
        val codec = findEncoder(format) ?: return null
        return AudioEncodeConfig(codec, mime, 80_000, 44100, 1, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
    }
}
