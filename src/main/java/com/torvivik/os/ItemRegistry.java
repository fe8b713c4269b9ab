/*
 * Plain holder with public fields and no behaviour of its own. Both times are kept as strings, and
 * items holds one ItemInfo for each hash of a fragment class name.
 */
package com.torvivik.os;

import android.support.v4.util.ArrayMap;

/**
 * One activity in ActivityTracker's journal: its class name (label), creation time (value), whether
 * it was destroyed (enabled) and when (source), and its fragments keyed by the hash of their class
 * name.
 */
public class ItemRegistry {
    public String label;
    public String value;
    public boolean enabled;
    public String source;
    public ArrayMap<Integer, ItemInfo> items;

    /** A fragment of the activity: class name (key), last lifecycle step (text), visibility (prefix). */
    public static class ItemInfo {
        public String key;
        public String text;
        public String prefix;
    }
}
