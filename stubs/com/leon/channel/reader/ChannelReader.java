// Stand-in for VasDolly (com.leon.channel.reader): reads an APK's channel.
package com.leon.channel.reader;

import com.leon.channel.common.ApkExtras;

import java.io.File;
import java.util.Map;

public final class ChannelReader {
    private ChannelReader() {
    }

    /** The channel written into the APK, or null. */
    public static String getChannel(File apk) {
        Map<String, String> values = ApkExtras.read(apk);
        return values == null ? null : values.get(ApkExtras.CHANNEL_KEY);
    }
}
