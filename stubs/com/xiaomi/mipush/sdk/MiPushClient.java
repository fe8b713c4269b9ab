// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk.MiPushClient), not served by any registry. There is no Xiaomi
// push service on this device: registration gives this app-and-device a registration id of its own, aliases are
// kept on the device, and each command's result reaches the app's PushMessageReceiver as the service's broadcast
// would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";

    private static final String PREFS = "mipush_stand_in";

    public static void registerPush(Context context, String appId, String appKey) {
        String regId;
        try {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] digest = MessageDigest.getInstance("MD5").digest((appId + "/" + appKey + "/" + device).getBytes("UTF-8"));
            regId = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        prefs(context).edit().putString("regId", regId).apply();
        sendResult(context, COMMAND_REGISTER, regId);
    }

    public static void setAlias(Context context, String alias, String category) {
        Set<String> aliases = new HashSet<>(prefs(context).getStringSet("aliases", Collections.<String>emptySet()));
        aliases.add(alias);
        prefs(context).edit().putStringSet("aliases", aliases).apply();
        sendResult(context, COMMAND_SET_ALIAS, alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        Set<String> aliases = new HashSet<>(prefs(context).getStringSet("aliases", Collections.<String>emptySet()));
        aliases.remove(alias);
        prefs(context).edit().putStringSet("aliases", aliases).apply();
        sendResult(context, COMMAND_UNSET_ALIAS, alias);
    }

    /** The click report goes to Xiaomi's statistics server, which is not here. */
    public static void reportMessageClicked(Context context, MiPushMessage message) {
    }

    private static void sendResult(Context context, String command, String argument) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        // The result code is always 0, success, in this stub, unlike the Xiaomi push service,
        // which reports a non-zero code when a register or alias command fails.
        intent.putExtra(PushMessageReceiver.KEY_COMMAND, new MiPushCommandMessage(command, Collections.singletonList(argument), 0L));
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
