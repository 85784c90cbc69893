package com.solneto.screencapture.utils

/**
 * 字幕：文字及其显示的起止时间（毫秒）
 */
class ZiMu(val content: String, val startMs: Long, val endMs: Long)
