/*
 * Shows a draggable handle overlay that tells drags from taps. create adds the window, reads the
 * screen size, places the handle a third of the way down and installs a touch listener whose
 * captured locals hold the down point and start position. Movement past the touch slop turns into
 * dragging, and a release without dragging calls performClick, which the click listener forwards.
 * The other methods do nothing while window is null, before create or after destory.
 */
package com.solneto.screencapture.floatwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import com.solneto.screencapture.R
import com.solneto.xbqcore.utils.FormatUtils
import kotlin.math.abs

/**
 * 悬浮把手：可拖动，录制时显示录制时长，点击交给监听者
 */
class ScHandleFloatWindow(private val listener: HandleFloatListener) {
    private var window: OverlayWindow? = null
    private var screenWidth = 0
    private var screenHeight = 0

    interface HandleFloatListener {
        fun onHandleClick(view: View)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun create(context: Context) {
        val w = OverlayWindow(context, R.layout.sc_float_handle, OverlayWindow.LEFT_TOP)
        window = w
        // Must run after window is set, or renewWindowSize returns early and both sizes stay 0.
        renewWindowSize()
        // E.g. on a 2400 px tall screen the handle starts at y = 800, with x = 0 at the left edge.
        w.params.y = screenHeight / 3
        w.update()
        val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var startX = 0
        var startY = 0
        var dragging = false
        w.view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX; downY = event.rawY
                    startX = w.params.x; startY = w.params.y
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    // Once dragging, small moves keep moving the handle, so it can return to its
                    // start point.
                    if (dragging || abs(dx) > touchSlop || abs(dy) > touchSlop) {
                        dragging = true
                        // Offsets are added to the position at ACTION_DOWN, not to the last one,
                        // so each move places the handle from the same origin.
                        moveTo(startX + dx.toInt(), startY + dy.toInt())
                    }
                }
                MotionEvent.ACTION_UP -> if (!dragging) v.performClick()
            }
            // Returning true consumes every event; clicks happen only through the performClick
            // above.
            true
        }
        w.view.setOnClickListener { listener.onHandleClick(it) }
    }

    private fun moveTo(x: Int, y: Int) {
        val w = window ?: return
        // The range is 0 to screenWidth minus the view width, floored at 0: 1080 - 120 allows
        // 0..960, and a view not yet measured (width 0) may go up to 1080.
        w.params.x = x.coerceIn(0, (screenWidth - w.view.width).coerceAtLeast(0))
        w.params.y = y.coerceIn(0, (screenHeight - w.view.height).coerceAtLeast(0))
        w.update()
    }

    /** Reads the screen size again (after a rotation) and keeps the handle on the screen. */
    fun renewWindowSize() {
        val w = window ?: return
        val metrics = w.context.resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        // Re-clamping the current position pulls the handle back inside a smaller screen, e.g. x =
        // 1800 drops to at most 1080 minus the view width after turning to portrait.
        moveTo(w.params.x, w.params.y)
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

    fun updateTime(seconds: Int) {
        window?.view?.findViewById<TextView>(R.id.tv_handle_time)?.text = FormatUtils.formatTime(seconds)
    }

    fun startRecord() {
        updateTime(0)
        window?.view?.findViewById<TextView>(R.id.tv_handle_time)?.visibility = View.VISIBLE
    }

    fun stopRecord() {
        window?.view?.findViewById<TextView>(R.id.tv_handle_time)?.visibility = View.GONE
    }
}
