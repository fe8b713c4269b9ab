/*
 * Reports whether external storage is mounted read-write; a read-only mount and every other state
 * give false.
 */
package com.zendevan.library1.util;

import android.os.Environment;

public class SdCardUtil {
    /** Whether external storage is mounted and writable. */
    public static boolean checkSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
