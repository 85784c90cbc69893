/*
 * Wraps one inflated layout as an overlay window: construction inflates it, builds wrap-content
 * params with the given gravity and flags, and adds the view at once. Callers edit params and call
 * update to move it, and call remove to take it off.
 */
package com.solneto.screencapture.floatwindow

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

/**
 * A view shown over other apps through the WindowManager.
 */
internal class OverlayWindow(
    val context: Context, layout: Int, gravity: Int, flags: Int = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
) {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val view: View = LayoutInflater.from(context).inflate(layout, null)
    /**
     * TYPE_APPLICATION_OVERLAY needs API 26 and the draw-over-other-apps permission, or addView
     * throws.
     */
    val params = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        flags,
        PixelFormat.TRANSLUCENT
    ).also { it.gravity = gravity }

    init {
        windowManager.addView(view, params)
    }

    fun update() = windowManager.updateViewLayout(view, params)

    fun remove() = windowManager.removeView(view)

    companion object {
        const val LEFT_TOP = Gravity.START or Gravity.TOP
    }
}
