package com.solneto.xbqcore.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceUtils {
    private static Context context;

    public static void init(Context instance) {
        context = instance.getApplicationContext();
    }

    /**
     * From Android O a background start must be a foreground service start; the service then
     * calls startForeground itself.
     */
    public static void startForegroundService(Class<?> serviceClass) {
        // Needs init first. The Application context starts the service, so no screen has to be
        // open.
        Intent intent = new Intent(context, serviceClass);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
