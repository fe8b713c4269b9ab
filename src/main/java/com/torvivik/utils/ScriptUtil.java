/*
 * Reads a text asset from the application's AssetManager, using the application object held by
 * ActivityTracker.
 */
package com.torvivik.utils;

import com.torvivik.os.ActivityTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Scripts the app injects into web pages, read from its assets.
 */
public class ScriptUtil {

    /** The text of assets/NAME, or null when there is no such asset. */
    public static String getScript(String name) {
        // try-with-resources closes the stream on every path, including the exception path.
        try (InputStream in = ActivityTracker.getApplication().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reading stops as soon as read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only after all of them are read, so a multi-byte UTF-8
            // character split across two buffers still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any IOException gives null, whether the asset is missing or a read fails.
            return null;
        }
    }
}
