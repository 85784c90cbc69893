package com.solneto.xbqcore.ext

import android.os.SystemClock
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

/**
 * Menu item clicks of this Toolbar; a click within [intervalMillis] of the last handled one is
 * dropped.
 */
fun Toolbar.setOnMenuItemDebouncedClickListener(intervalMillis: Long = 500, block: (MenuItem) -> Unit) {
    // One per listener, so each toolbar debounces on its own; 0 means no click handled yet.
    var lastClick = 0L
    setOnMenuItemClickListener { item ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= intervalMillis) {
            lastClick = now
            block(item)
        }
        // Consumed even when dropped.
        true
    }
}
