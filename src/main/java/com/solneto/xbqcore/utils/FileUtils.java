/*
 * Writes a string as UTF-8, replacing any existing content. It reports success as a boolean
 * instead of throwing.
 */
package com.solneto.xbqcore.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static boolean writeString(File file, String content) {
        // try-with-resources closes the stream on both the success and the failure path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.d("FileUtils", "writeString failed: " + e);
            return false;
        }
    }
}
