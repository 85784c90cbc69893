/*
 * Shows a centred tool panel overlay whose buttons call the listener, and switches its views
 * between idle and recording states. onRecordStarted and onRecordStoped swap the start and stop
 * buttons and show or hide the timer, while pause and resume only change the timer's alpha. Every
 * view is looked up through find, so each call does nothing once destory has cleared the window.
 */
package com.solneto.screencapture.floatwindow

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.solneto.screencapture.R
import com.solneto.screencapture.service.RecordConstants
import com.solneto.xbqcore.utils.FormatUtils

/**
 * 悬浮工具面板：开始或停止录制（按状态）、截屏、收起
 */
class ScToolPanelFloatWindow(private val listener: ToolPanelListener) {
    private var window: OverlayWindow? = null

    interface ToolPanelListener {
        fun onToolPanelHideClick()
        fun onStartRecordClick()
        fun onPauseRecordClick()
        fun onResumeRecordClick()
        fun onStopRecordClick()
        fun onScreenshotClick()
    }

    /**
     * Looks up the view in the current window on each call; the result is null when the window is
     * gone or the id is absent.
     */
    private fun <T : View> find(id: Int): T? = window?.view?.findViewById(id)

    fun create(context: Context) {
        window = OverlayWindow(context, R.layout.sc_float_tool_panel, Gravity.CENTER)
        find<View>(R.id.btn_panel_start)?.setOnClickListener { listener.onStartRecordClick() }
        find<View>(R.id.btn_panel_stop)?.setOnClickListener { listener.onStopRecordClick() }
        find<View>(R.id.btn_panel_screenshot)?.setOnClickListener { listener.onScreenshotClick() }
        // The panel hides itself before telling the listener.
        find<View>(R.id.btn_panel_hide)?.setOnClickListener {
            hide()
            listener.onToolPanelHideClick()
        }
        // Starts in the stopped state: timer hidden, start shown, stop hidden.
        onRecordStoped()
    }

    fun show() {
        window?.view?.visibility = View.VISIBLE
    }

    fun hide() {
        window?.view?.visibility = View.GONE
    }

    fun destory() {
        window?.remove()
        window = null
    }

    fun setRecordOrientation(orientation: Int) {
        find<TextView>(R.id.tv_panel_orientation)?.text =
            if (orientation == RecordConstants.RECORD_ORIENTATION_HORIZONTAL) "横屏录制" else "竖屏录制"
    }

    fun updateTime(seconds: Int) {
        find<TextView>(R.id.tv_panel_time)?.text = FormatUtils.formatTime(seconds)
    }

    fun onRecordStarted() {
        updateTime(0)
        find<View>(R.id.tv_panel_time)?.visibility = View.VISIBLE
        find<View>(R.id.btn_panel_start)?.visibility = View.GONE
        find<View>(R.id.btn_panel_stop)?.visibility = View.VISIBLE
    }

    fun onRecordStoped() {
        find<View>(R.id.tv_panel_time)?.visibility = View.GONE
        find<View>(R.id.btn_panel_start)?.visibility = View.VISIBLE
        find<View>(R.id.btn_panel_stop)?.visibility = View.GONE
    }

    fun onRecordPaused() {
        find<View>(R.id.tv_panel_time)?.alpha = 0.5f
    }

    fun onRecordResumed() {
        find<View>(R.id.tv_panel_time)?.alpha = 1f
    }
}
