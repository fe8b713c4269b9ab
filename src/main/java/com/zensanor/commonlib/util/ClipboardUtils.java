/*
 * Copies text to and reads text from the system clipboard through ClipboardManager, which each
 * method fetches from the given Context on every call. Reads take the last item of the primary
 * clip and fall back to the caller's default text. Clearing writes an empty plain-text clip rather
 * than removing the clip.
 */
package com.zensanor.commonlib.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {
    private static final String TAG = "ClipboardUtil";

    /**
     * Does nothing for a null context or null/empty text, so an empty string cannot be copied this
     * way; clearClipboard writes one instead.
     */
    public static void copyText(Context context, String text) {
        if (TextUtils.isEmpty(text) || context == null) {
            return;
        }
        ClipboardManager myClipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the text is set.
        ClipData myClip = ClipData.newPlainText(null, text);
        if (myClipboard != null) {
            myClipboard.setPrimaryClip(myClip);
        }
    }

    /**
     * Returns the text of the last clip item. A null ctx or any lookup error ends in the catch and
     * yields defText. When the last item holds no text, its getText result, null, is returned
     * instead of defText.
     */
    @SuppressLint("NewApi")
    public static CharSequence getClipboardText(Context ctx, CharSequence defText) {
        try {
            ClipboardManager myClipboard;
            ClipData cd = null;
            CharSequence str = defText;
            myClipboard = (ClipboardManager) ctx
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (myClipboard != null) {
                cd = myClipboard.getPrimaryClip();
            }

            if (cd != null && cd.getItemCount() > 0) {
                str = cd.getItemAt(cd.getItemCount() - 1).getText();
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defText;
    }

    /**
     * Unlike getClipboardText, this also falls back to defText for a null ctx and for a last item
     * whose text is null or empty, and it converts the CharSequence to a String.
     */
    @SuppressLint("NewApi")
    public static String getClipboardString(Context ctx, String defText) {
        String ret = defText;

        if (ctx != null) {
            try {
                ClipboardManager myClipboard;
                ClipData cd = null;

                myClipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                if (myClipboard != null) {
                    cd = myClipboard.getPrimaryClip();
                }
                if (cd != null && cd.getItemCount() > 0) {
                    CharSequence str = cd.getItemAt(cd.getItemCount() - 1).getText();
                    if (!TextUtils.isEmpty(str)) {
                        ret = str.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    // Clear a clipboard
    public static void clearClipboard(Context ctx) {
        if (ctx != null) {
            try {
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // An empty plain-text clip replaces the current content, so getClipboardString
                // afterwards reports defText because the text is empty.
                ClipData myClip = ClipData.newPlainText(null, "");
                if (myClipboard != null) {
                    myClipboard.setPrimaryClip(myClip);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
