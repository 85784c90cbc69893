/*
 * Converts dp to pixels using the density that init reads once.
 */
package com.solneto.xbqcore.utils;

import android.content.Context;

public class DisplayUtils {
    private static float density;

    public static void init(Context instance) {
        density = instance.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dp * density + 0.5f);
    }
}
