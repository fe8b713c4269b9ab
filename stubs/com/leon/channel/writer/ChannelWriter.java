// Stand-in for VasDolly (com.leon.channel.writer): writes or removes an APK's channel, into a copy.
package com.leon.channel.writer;

import com.leon.channel.common.ApkExtras;

import java.io.File;
import java.util.Map;

public final class ChannelWriter {
    private ChannelWriter() {
    }

    public static boolean addChannel(File apk, File out, String channel) {
        Map<String, String> values = ApkExtras.read(apk);
        if (values == null || channel == null || channel.contains("\n")) {
            return false;
        }
        values.put(ApkExtras.CHANNEL_KEY, channel);
        return ApkExtras.write(apk, out, values);
    }

    public static boolean removeChannel(File apk, File out) {
        Map<String, String> values = ApkExtras.read(apk);
        if (values == null) {
            return false;
        }
        values.remove(ApkExtras.CHANNEL_KEY);
        return ApkExtras.write(apk, out, values);
    }
}
