/*
 * Static facade over SharedPreferences that caches one instance per store name and offers typed
 * getters and setters. Each comes with overloads for the default store, a named store, and keys
 * given as string resource ids. Stores are obtained through getPrefs, which needs
 * CommonProfile.context to be set before first use. Empty keys or store names turn writes into
 * no-ops and make reads return fixed fallbacks (false, 0, "" or null) rather than the caller's
 * default. Typed writers and remove/clear persist with apply, while putValue and the Sync variants
 * use commit and block until the write reaches disk.
 */
package com.torvivik.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPrefs {

    /**
     * Store used by every overload that takes no store name.
     */
    private static final String defaultPrefsName = "shoppingGuide";


    /**
     * Filled lazily by getPrefs and never emptied, so repeated calls for a name reuse the stored
     * instance.
     */
    private static ConcurrentHashMap<String, SharedPreferences> preferenceCache = new ConcurrentHashMap<>();


    /**
     * Returns null for an empty or null name, which every caller treats as nothing to do;
     * otherwise opens the store in MODE_PRIVATE on first use and caches it. A null
     * CommonProfile.context throws here, and nothing catches it.
     */
    private static SharedPreferences getPrefs(String prefsName) {
        if (TextUtils.isEmpty(prefsName)) {
            return null;
        }
        if (!preferenceCache.containsKey(prefsName)) {
            SharedPreferences prefs = CommonProfile.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            preferenceCache.put(prefsName, prefs);
        }
        return preferenceCache.get(prefsName);
    }


    private static SharedPreferences.Editor getEditor(String prefsName) {
        SharedPreferences preferences = getPrefs(prefsName);
        return preferences == null ? null : preferences.edit();
    }


    /**
     * apply updates the in-memory values at once and writes to disk in the background.
     */
    private static void applyEditor(SharedPreferences.Editor editor) {
        if (editor != null) editor.apply();
    }


    /**
     * commit writes synchronously on the calling thread; its success flag is discarded.
     */
    private static void commitEditor(SharedPreferences.Editor editor) {
        if (editor != null) editor.commit();
    }


    /**
     * Resolves a string resource used as a key; an unknown id is caught and gives "", so the
     * calling write is skipped and the read returns its fixed fallback.
     */
    private static String getStringById(int resId) {
        String str;
        try {
            str = CommonProfile.context.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            str = "";
        }
        return str;
    }


    /**
     * Delegates to putValue, so unlike the typed putters this write is committed synchronously and
     * a String is stored untrimmed.
     */
    public static void put(String key, Object value) {
        putValue(defaultPrefsName, key, value);
    }


    public static void putBoolean(String key, boolean value) {
        putBoolean(defaultPrefsName, key, value);
    }


    /**
     * Resource-id overloads like this one look up the key text first and then behave as the
     * String-key version on the default store.
     */
    public static void putBoolean(int resId, boolean value) {
        putBoolean(getStringById(resId), value);
    }


    public static void putFloat(String key, float value) {
        putFloat(defaultPrefsName, key, value);
    }


    public static void putFloat(int resId, float value) {
        putFloat(getStringById(resId), value);
    }


    public static void putInt(String key, int value) {
        putInt(defaultPrefsName, key, value);
    }


    public static void putInt(int resId, int value) {
        putInt(getStringById(resId), value);
    }


    public static void putLong(String key, long value) {
        putLong(defaultPrefsName, key, value);
    }


    public static void putLong(int resId, long value) {
        putLong(getStringById(resId), value);
    }


    public static void putString(String key, String value) {
        putString(defaultPrefsName, key, value);
    }


    public static void putString(int resId, String value) {
        putString(getStringById(resId), value);
    }


    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(defaultPrefsName, key, defValue);
    }


    public static boolean getBoolean(int resId, boolean defValue) {
        return getBoolean(getStringById(resId), defValue);
    }


    public static float getFloat(String key, float defValue) {
        return getFloat(defaultPrefsName, key, defValue);
    }


    public static float getFloat(int resId, float defValue) {
        return getFloat(getStringById(resId), defValue);
    }


    public static int getInt(String key, int defValue) {
        return getInt(defaultPrefsName, key, defValue);
    }


    public static int getInt(int resId, int defValue) {
        return getInt(getStringById(resId), defValue);
    }


    public static long getLong(String key, long defValue) {
        return getLong(defaultPrefsName, key, defValue);
    }


    public static long getLong(int resId, long defValue) {
        return getLong(getStringById(resId), defValue);
    }


    /**
     * A missing key yields "" rather than null.
     */
    public static String getString(String key) {
        return getString(key, "");
    }


    public static String getString(String key, String defValue) {
        return getString(defaultPrefsName, key, defValue);
    }


    public static String getString(int resId, String defValue) {
        return getString(getStringById(resId), defValue);
    }


    public static boolean contains(String key) {
        return containsKey(defaultPrefsName, key);
    }


    public static void remove(String key) {
        remove(defaultPrefsName, key);
    }


    /**
     * Asynchronously empties the default store; use clearSync with a store name when the wipe must
     * be on disk before continuing.
     */
    public static void clearDefault() {
        clear(defaultPrefsName);
    }


    /**
     * Writes one value whose type picks the editor method: Boolean, Integer, String, Float or
     * Long. A null value or any other type, e.g. a Double or a Set, returns without writing
     * anything. Nothing checks prefsName here; an empty name makes getEditor return null. The
     * editor is committed, blocking until the file is written.
     */
    public static void putValue(String prefsName, String key, Object value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = getEditor(prefsName);
        if (editor != null) {
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof String) editor.putString(key, String.valueOf(value));
            else if (value instanceof Float) editor.putFloat(key, (Float) value);
            else if (value instanceof Long) editor.putLong(key, (Long) value);
            else return;
            commitEditor(editor);
        }
    }


    /**
     * Each typed writer opens a fresh editor for a single key and applies it, so two back-to-back
     * calls make two separate asynchronous writes; reads see the new value immediately.
     */
    public static void putBoolean(String prefsName, String key, boolean value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = getEditor(prefsName);
        if (editor != null) {
            editor.putBoolean(key, value);
            applyEditor(editor);
        }
    }


    public static void putBoolean(String prefsName, int resId, boolean value) {
        putBoolean(prefsName, getStringById(resId), value);
    }


    public static void putFloat(String prefsName, String key, float value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = getEditor(prefsName);
        if (editor != null) {
            editor.putFloat(key, value);
            applyEditor(editor);
        }
    }


    public static void putFloat(String prefsName, int resId, float value) {
        putFloat(prefsName, getStringById(resId), value);
    }


    public static void putInt(String prefsName, String key, int value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = getEditor(prefsName);
        if (editor != null) {
            editor.putInt(key, value);
            applyEditor(editor);
        }
    }


    public static void putInt(String prefsName, int resId, int value) {
        putInt(prefsName, getStringById(resId), value);
    }


    public static void putLong(String prefsName, String key, long value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = getEditor(prefsName);
        if (editor != null) {
            editor.putLong(key, value);
            applyEditor(editor);
        }
    }


    public static void putLong(String prefsName, int resId, long value) {
        putLong(prefsName, getStringById(resId), value);
    }


    /**
     * A null value is ignored rather than stored, so it cannot be used to delete a key (use
     * remove); the value is trimmed, e.g. "  abc " is saved as "abc".
     */
    public static void putString(String prefsName, String key, String value) {
        if (TextUtils.isEmpty(key) || value == null) return;
        SharedPreferences.Editor editor = getEditor(prefsName);
        if (editor != null) {
            editor.putString(key, value.trim());
            applyEditor(editor);
        }
    }


    public static void putString(String prefsName, int resId, String value) {
        putString(prefsName, getStringById(resId), value);
    }


    /**
     * A null or empty set is ignored, so an empty set never replaces a stored one.
     */
    public static void putStringSet(String prefsName, String key, Set<String> value) {
        if (TextUtils.isEmpty(key) || value == null || value.size() < 1) return;
        SharedPreferences.Editor editor = getEditor(prefsName);
        if (editor != null) {
            editor.putStringSet(key, value);
            applyEditor(editor);
        }
    }


    /**
     * Returns null, not defValue, for an empty key or an empty store name; otherwise the platform
     * result, which may be defValue. The returned set should be treated as read-only.
     */
    public static Set<String> getStringSet(String prefsName, String key, Set<String> defValue) {
        Set<String> set = null;
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(prefsName);
            if (prefs != null) set = prefs.getStringSet(key, defValue);
        }
        return set;
    }


    /**
     * Read pattern shared by the getters below: an empty store name or key returns a fixed zero
     * value (false here) instead of defValue; only a real lookup falls back to defValue. A stored
     * value of another type makes the platform throw ClassCastException, which is not caught.
     */
    public static boolean getBoolean(String prefsName, String key, boolean defValue) {
        boolean b = false;
        if (!TextUtils.isEmpty(prefsName) && !TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(prefsName);
            if (prefs != null) b = prefs.getBoolean(key, defValue);
        }
        return b;
    }


    public static boolean getBoolean(String prefsName, int resId, boolean defValue) {
        return getBoolean(prefsName, getStringById(resId), defValue);
    }


    public static float getFloat(String prefsName, String key, float defValue) {
        float f = 0;
        if (!TextUtils.isEmpty(prefsName) && !TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(prefsName);
            if (prefs != null) f = prefs.getFloat(key, defValue);
        }
        return f;
    }


    public static float getFloat(String prefsName, int resId, float def) {
        return getFloat(prefsName, getStringById(resId), def);
    }


    public static int getInt(String prefsName, String key, int defValue) {
        int i = 0;
        if (!TextUtils.isEmpty(prefsName) && !TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(prefsName);
            if (prefs != null) i = prefs.getInt(key, defValue);
        }
        return i;
    }


    public static int getInt(String prefsName, int resId, int defValue) {
        return getInt(prefsName, getStringById(resId), defValue);
    }


    public static long getLong(String prefsName, String key, long defValue) {
        long l = 0L;
        if (!TextUtils.isEmpty(prefsName) && !TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(prefsName);
            if (prefs != null) l = prefs.getLong(key, defValue);
        }
        return l;
    }


    public static long getLong(String prefsName, int resId, long def) {
        return getLong(prefsName, getStringById(resId), def);
    }


    /**
     * Unlike the other getters, starts from defValue, but an empty store name or key still forces
     * "".
     */
    public static String getString(String prefsName, String key, String defValue) {
        String str = defValue;
        if (!TextUtils.isEmpty(prefsName) && !TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(prefsName);
            if (prefs != null) str = prefs.getString(key, defValue);
        } else {
            str = "";
        }
        return str;
    }


    public static String getString(String prefsName, int resId, String defValue) {
        return getString(prefsName, getStringById(resId), defValue);
    }


    /**
     * False for an empty name or key; otherwise true for a key of any stored type.
     */
    public static boolean containsKey(String prefsName, String key) {
        boolean b = false;
        if (!TextUtils.isEmpty(prefsName) && !TextUtils.isEmpty(key)) {
            SharedPreferences prefs = getPrefs(prefsName);
            if (prefs != null) b = prefs.contains(key);
        }
        return b;
    }


    public static void remove(String prefsName, String key) {
        if (TextUtils.isEmpty(prefsName) || TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = getEditor(prefsName);
        if (editor != null) {
            editor.remove(key);
            applyEditor(editor);
        }
    }


    /**
     * Same as remove but commits, so the key is gone from disk when this returns.
     */
    public static void removeSync(String prefsName, String key) {
        if (TextUtils.isEmpty(prefsName) || TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = getEditor(prefsName);
        if (editor != null) {
            editor.remove(key);
            commitEditor(editor);
        }
    }


    public static void removeSync(String key) {
        removeSync(defaultPrefsName, key);
    }


    /**
     * Removes every key from the named store asynchronously; the cached instance stays in
     * preferenceCache and simply becomes empty.
     */
    public static void clear(String prefsName) {
        if (TextUtils.isEmpty(prefsName)) return;
        SharedPreferences.Editor editor = getEditor(prefsName);
        if (editor != null) {
            editor.clear();
            applyEditor(editor);
        }
    }


    /**
     * Synchronous clear: returns only after commit has written the emptied store.
     */
    public static void clearSync(String prefsName) {
        if (TextUtils.isEmpty(prefsName)) return;
        SharedPreferences.Editor editor = getEditor(prefsName);
        if (editor != null) {
            editor.clear();
            commitEditor(editor);
        }
    }
}
