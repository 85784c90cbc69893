/*
 * Tells a vivo device by the build manufacturer, ignoring case.
 */
package com.solneto.xbqcore.utils;

import android.os.Build;

public class RomUtils {

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
