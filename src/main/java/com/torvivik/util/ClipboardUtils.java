/*
 * Static helpers that read, write and clear the primary clip through ClipboardManager. Each one
 * returns quietly on a null context and catches any exception from the clipboard, logging it
 * instead of throwing.
 */
package com.torvivik.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * The system clipboard: copy a text, read the current text, clear it.
 */
public class ClipboardUtils {

    /** False when there is nothing to copy or the clipboard refuses it. */
    public static boolean copyText(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            // If getSystemService returns null, the next line throws a NullPointerException, which
            // the catch turns into false.
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is stored as plain text with a null label.
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The clipboard's text, or null when it holds none. */
    public static CharSequence getText(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = manager.getPrimaryClip();
            // No clip, or a clip with no items, gives null rather than an empty text.
            if (clip == null || clip.getItemCount() == 0) {
                return null;
            }
            // Only the first item is read. coerceToText also turns a URI or intent item into text.
            return clip.getItemAt(0).coerceToText(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearText(Context context) {
        if (context == null) {
            return;
        }
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Clearing writes an empty plain-text clip rather than removing the clip, so getText
            // afterwards returns an empty text, not null.
            manager.setPrimaryClip(ClipData.newPlainText(null, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
