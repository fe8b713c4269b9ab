// Stand-in for VasDolly (com.leon.channel.helper): the channel of the installed APK.
package com.leon.channel.helper;

import android.content.Context;
import android.text.TextUtils;

import com.leon.channel.reader.ChannelReader;

import java.io.File;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context, String defaultValue) {
        String channel = null;
        if (context != null && context.getApplicationInfo() != null && context.getApplicationInfo().sourceDir != null) {
            channel = ChannelReader.getChannel(new File(context.getApplicationInfo().sourceDir));
        }
        return TextUtils.isEmpty(channel) ? defaultValue : channel;
    }
}
