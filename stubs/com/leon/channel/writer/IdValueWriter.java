// Stand-in for VasDolly (com.leon.channel.writer): writes values into an APK under an id, or strips them all
// (the channel too), into a copy.
package com.leon.channel.writer;

import com.leon.channel.common.ApkExtras;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class IdValueWriter {
    private IdValueWriter() {
    }

    public static boolean addIdValue(File apk, File out, String id, String value) {
        Map<String, String> values = ApkExtras.read(apk);
        if (values == null || id == null || value == null || id.contains("=") || (id + value).contains("\n")) {
            return false;
        }
        values.put(id, value);
        return ApkExtras.write(apk, out, values);
    }

    public static boolean removeAllIdValues(File apk, File out) {
        return ApkExtras.read(apk) != null && ApkExtras.write(apk, out, new LinkedHashMap<>());
    }
}
