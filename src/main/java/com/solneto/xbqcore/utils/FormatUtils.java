/*
 * Formats a count of seconds as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package com.solneto.xbqcore.utils;

import java.util.Locale;

public class FormatUtils {

    /**
     * Seconds as a clock text: 75 -> "01:15", 3725 -> "01:02:05".
     */
    public static String formatTime(int totalSeconds) {
        int hours = totalSeconds / 3600;
        // The remainder after whole hours, split into minutes: 3725 % 3600 is 125, and 125 / 60 is
        // 2.
        int minutes = totalSeconds % 3600 / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
