package com.solneto.xbqcore.utils;

import android.content.Context;

/**
 * Holds the Application context for the utilities that have no init of their own.
 */
public class PublicUtils {
    private static Context context;

    public static void init(Context instance) {
        // The Application context, so no activity is held past its life.
        context = instance.getApplicationContext();
    }

    public static Context getContext() {
        // Null until init has run.
        return context;
    }
}
