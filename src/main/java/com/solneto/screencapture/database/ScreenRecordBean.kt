package com.solneto.screencapture.database

/**
 * 录屏记录；duration in milliseconds, size in bytes, time when it was saved.
 */
data class ScreenRecordBean(
    var id: Long = 0,
    var path: String = "",
    var name: String = "",
    var duration: Long = 0,
    var size: Long = 0,
    var width: Int = 0,
    var height: Int = 0,
    var time: Long = 0
)
