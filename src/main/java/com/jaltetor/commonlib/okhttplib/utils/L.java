/*
 * Writes error messages to the Android log under tag OkHttp, but only while the private debug
 * flag, false at start, is set.
 */
package com.jaltetor.commonlib.okhttplib.utils;

import android.util.Log;

public class L {

    private static boolean debug = false;

    public static void e(String msg){
        if(debug){
            Log.e("OkHttp", msg);
        }
    }

}
