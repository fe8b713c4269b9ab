/*
 * Writes and reads the patch state and string extras of the loader's result intent; the reads
 * never throw, falling back to STATE_NO_PATCH or null.
 */
package com.galdetix.magician.loader.shareutil;

import android.content.Intent;

/**
 * The loader's result intent: its patch state and safe reads of its extras.
 */
public class IntentShareUtil {
    private static final String INTENT_PATCH_STATE = "intent_patch_state";
    /** The md5 of the loaded patch. */
    public static final String INTENT_PATCH_VERSION = "intent_patch_version";
    /** Milliseconds the loader took. */
    public static final String INTENT_PATCH_COST = "intent_patch_cost";

    /** The patch is loaded and running. */
    public static final int STATE_PATCH_RUNNING = 0;
    /** No patch is installed, or patching is off. */
    public static final int STATE_NO_PATCH = -1;
    /** A patch is installed but could not be loaded. */
    public static final int STATE_LOAD_FAILED = -2;

    public static void setPatchState(Intent intent, int state) {
        intent.putExtra(INTENT_PATCH_STATE, state);
    }

    public static int getPatchState(Intent intent) {
        try {
            // An intent without the extra also reads as STATE_NO_PATCH.
            return intent.getIntExtra(INTENT_PATCH_STATE, STATE_NO_PATCH);
        } catch (Throwable t) {
            // a bad parcel from another app version
            return STATE_NO_PATCH;
        }
    }

    public static String getStringExtra(Intent intent, String name) {
        try {
            return intent.getStringExtra(name);
        } catch (Throwable t) {
            // Any failure to read yields null, the same as a missing extra.
            return null;
        }
    }
}
