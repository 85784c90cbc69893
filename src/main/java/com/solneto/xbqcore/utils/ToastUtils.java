/*
 * Shows short toasts through the Application context kept by init, which must run before show.
 */
package com.solneto.xbqcore.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Context context;

    public static void init(Context instance) {
        context = instance.getApplicationContext();
    }

    public static void show(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
