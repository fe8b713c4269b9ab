/*
 * Holds the host app's user-centre identity in static fields and saves the server's login switches
 * and union-login configuration into the user centre's preferences file through DataUtil. Nothing
 * here assigns MID or UCKey, so they stay null until they are set from outside.
 */
package com.zendevan.library1;

import android.content.Context;

import com.zendevan.library1.util.DataUtil;

/** The host's identity at the user centre (mid and key), and the switches the server hands out. */
public class UserCenterConfig {
    public static String MID;
    public static String UCKey;
    public static boolean DEBUG = false;

    /** The user centre's address. */
    static final String HOST = "https://usercenter.example/";

    /**
     * Writes all six switches in one editor, each under its parameter's name, and applies them
     * together, so a reader of the same preferences sees either none or all of the new values.
     */
    public static void saveAppDefaultConfig(Context context, int showCaptcha, int openCMLogin, int openWXLogin,
                                            int openQQLogin, int isOpen, int openUnionLogin) {
        DataUtil.getSharedPreferences(context).edit()
                .putInt("showCaptcha", showCaptcha)
                .putInt("openCMLogin", openCMLogin)
                .putInt("openWXLogin", openWXLogin)
                .putInt("openQQLogin", openQQLogin)
                .putInt("isOpen", isOpen)
                .putInt("openUnionLogin", openUnionLogin)
                .apply();
    }

    /** Keeps the union-login configuration (pull and verify lists) as JSON text. */
    public static void saveUnionLoginConfig(Context context, String json) {
        // The text is stored as given and replaces any earlier value; a null json removes the key,
        // as putString with null does in SharedPreferences.
        DataUtil.setStringToSharedPre(context, "unionLoginConfig", json);
    }
}
