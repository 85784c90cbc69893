/*
 * Opens the system chooser to share plain text through any app that accepts ACTION_SEND.
 */
package com.solneto.xbqcore.utils;

import android.content.Context;
import android.content.Intent;

public class ShareFileUtils {

    public static void shareText(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, "分享");
        // NEW_TASK lets a context that is not an Activity start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
