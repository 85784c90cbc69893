/*
 * Passes the "show" and "hide" commands from a broadcast's "cmd" extra on to a listener. Any other
 * value, or a null intent, is only logged.
 */
package com.solneto.screencapture.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * 接收悬浮窗的show/hide指令
 */
class HandleCmdReceiver(var listener: HandleCmdListener) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val cmd = intent?.getStringExtra("cmd")
        Log.d("HandleCmdReceiver", "onReceive, cmd: $cmd")
        // A null intent gives a null cmd, which matches neither branch.
        when (cmd) {
            "show" -> listener.onShow(context)
            "hide" -> listener.onHide(context)
        }
    }

    interface HandleCmdListener{
        fun onHide(context: Context?)
        fun onShow(context: Context?)
    }
}
