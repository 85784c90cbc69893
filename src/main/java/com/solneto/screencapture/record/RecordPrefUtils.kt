package com.solneto.screencapture.record

import android.content.Context
import com.solneto.screencapture.service.RecordConstants
import com.solneto.xbqcore.utils.PublicUtils

/**
 * 录屏设置
 */
object RecordPrefUtils {
    private val prefs get() = PublicUtils.getContext().getSharedPreferences("record_settings", Context.MODE_PRIVATE)

    fun getQuality() = prefs.getInt("quality", RecordConstants.RECORD_QUALITY_STANDARD)

    fun setQuality(quality: Int) = prefs.edit().putInt("quality", quality).apply()

    fun getOrientation() = prefs.getInt("orientation", RecordConstants.RECORD_ORIENTATION_VERTICAL)

    fun setOrientation(orientation: Int) = prefs.edit().putInt("orientation", orientation).apply()

    fun enableFloatWindow() = prefs.getBoolean("float_window", false)

    fun setEnableFloatWindow(enable: Boolean) = prefs.edit().putBoolean("float_window", enable).apply()

    fun enableVoice() = prefs.getBoolean("voice", false)

    fun setEnableVoice(enable: Boolean) = prefs.edit().putBoolean("voice", enable).apply()

    fun enableNotification() = prefs.getBoolean("notification", true)

    fun setEnableNotification(enable: Boolean) = prefs.edit().putBoolean("notification", enable).apply()
}
