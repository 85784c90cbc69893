// Stand-in for UMeng's analytics SDK (com.umeng.analytics), a service that is not served or
// reached here: an error report is only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void reportError(Context context, String error) {
        Log.w("MobclickAgent", "reportError (no analytics service): " + error);
    }
}
