// Stand-in for VasDolly (com.leon.channel.reader): reads a value written into an APK under an id.
package com.leon.channel.reader;

import com.leon.channel.common.ApkExtras;

import java.io.File;
import java.util.Map;

public final class IdValueReader {
    private IdValueReader() {
    }

    /** The value kept under the id, or null. */
    public static String getStringValueById(File apk, String id) {
        Map<String, String> values = ApkExtras.read(apk);
        return values == null ? null : values.get(id);
    }
}
