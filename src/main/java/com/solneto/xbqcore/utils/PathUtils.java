package com.solneto.xbqcore.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A folder per name under the app's own storage folder, made on demand.
 */
public class PathUtils {

    public static File getPackageDir(String name) {
        Context context = PublicUtils.getContext();
        File root = context.getExternalFilesDir(null);
        // Falls back to internal storage when external storage is not available.
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        // Also makes missing parent folders; a folder that already exists is left as it is.
        dir.mkdirs();
        return dir;
    }

    /**
     * A new file in the named folder, named by the current time, e.g. 20240101_120000_123.jpg.
     */
    public static File newPackageDirFile(String name, String suffix) {
        // Millisecond precision, so two files made within the same second still get different
        // names.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(getPackageDir(name), time + suffix);
    }
}
