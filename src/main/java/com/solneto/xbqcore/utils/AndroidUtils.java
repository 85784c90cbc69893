/*
 * Static helpers that collapse the notification shade and go to the home screen, both through the
 * Application context stored by init. init must run before either helper is called.
 */
package com.solneto.xbqcore.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AndroidUtils {
    private static Context context;

    public static void init(Context instance) {
        context = instance.getApplicationContext();
    }

    /**
     * 收起通知栏；StatusBarManager.collapsePanels is hidden, so it is called by reflection.
     */
    @SuppressLint("WrongConstant")
    public static void collapseStatusBar() {
        try {
            // The hidden status bar service is reached by name and its method by reflection; any
            // failure along the way, such as a missing method, is caught and only logged.
            Object statusBar = context.getSystemService("statusbar");
            statusBar.getClass().getMethod("collapsePanels").invoke(statusBar);
        } catch (Exception e) {
            Log.w("AndroidUtils", "collapseStatusBar: " + e);
        }
    }

    /**
     * 回到桌面
     */
    public static void goDeskHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Required because the stored context is an Application, not an Activity.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }
}
