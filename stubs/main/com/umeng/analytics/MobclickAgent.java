// Stand-in for UMeng's analytics SDK (com.umeng.analytics): the served SDK (com.umeng.umsdk:common)
// fails the JVM's bytecode verifier under Robolectric, and its service is not reached here: an
// error report is only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void reportError(Context context, String error) {
        Log.w("MobclickAgent", "reportError (no analytics service): " + error);
    }
}
