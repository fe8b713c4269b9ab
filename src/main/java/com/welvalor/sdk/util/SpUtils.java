/*
 * Keeps one cached SharedPreferences wrapper per integer type and exposes string get and put on
 * the type 1 store. getInstance lazily builds a FeedbackPrefs or DefaultPrefs under the class lock
 * and caches it in a static map. Each wrapper in turn caches the SharedPreferences obtained from
 * the first non-null Context it receives. PrefsBase sends typed writes through put, which commits
 * synchronously, and typed reads through get, which picks the getter from the type of the default
 * value.
 */
package com.welvalor.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;

public class SpUtils {
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, PrefsBase> instances = new HashMap<Integer, PrefsBase>();

    public static PrefsBase getInstance(int type) {
        PrefsBase instance = instances.get(type);
        if (instance == null) {
            synchronized (SpUtils.class) {
                // The second lookup inside the lock keeps two racing callers from creating
                // different wrappers for the same type.
                instance = instances.get(type);
                if (instance == null) {
                    // type 1 uses the feedback preferences file, any other type the default one
                    switch (type) {
                        case 1:
                            instance = new FeedbackPrefs();
                            break;
                        default:
                            instance = new DefaultPrefs();
                            break;
                    }
                    instances.put(type, instance);
                }
            }
        }
        return instance;
    }

    public static void putString(Context context, String key, String value) {
        // Writes to the type 1 store, the shared_preferences_feedback file; a null context, empty
        // key or null value is ignored.
        getInstance(1).putString(context, key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        // Reads from the type 1 store; returns defValue when the key is absent, the stored value
        // is not a String, the context is null or the key is empty.
        return getInstance(1).getString(context, key, defValue);
    }


    private static class DefaultPrefs extends PrefsBase {
        @Override
        protected SharedPreferences createPrefs(Context context) {
            SharedPreferences defPrefs = null;
            if (context != null) {
                defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            }
            return defPrefs;
        }

    }


    private static class FeedbackPrefs extends PrefsBase {


        @Override
        protected SharedPreferences createPrefs(Context context) {
            SharedPreferences preferences = null;
            if (context != null) {
                preferences = context.getSharedPreferences("shared_preferences_feedback", Context.MODE_PRIVATE);
            }
            return preferences;
        }
    }


    /**
     * Subclasses only choose which SharedPreferences file backs the wrapper; reading, writing and
     * caching all live here.
     */
    private abstract static class PrefsBase {
        /**
         * Set once, from the first non-null Context passed to getPrefs; later contexts are not
         * consulted.
         */
        private SharedPreferences prefs;

        /**
         * Only String, Integer, Boolean, Float and Long values are written; any other type still
         * triggers a commit with no change. commit blocks until the write finishes, and failures
         * are logged.
         */
        private void put(Context context, String key, Object value) {
            if (context != null && !TextUtils.isEmpty(key) && value != null) {
                try {
                    SharedPreferences.Editor editor = getEditor(context);
                    if (editor != null) {
                        if (value instanceof String) {
                            String stringValue = (String) value;
                            editor.putString(key, stringValue);
                        } else if (value instanceof Integer) {
                            int intValue = (Integer) value;
                            editor.putInt(key, intValue);
                        } else if (value instanceof Boolean) {
                            boolean booleanValue = (Boolean) value;
                            editor.putBoolean(key, booleanValue);
                        } else if (value instanceof Float) {
                            float floatValue = (Float) value;
                            editor.putFloat(key, floatValue);
                        } else if (value instanceof Long) {
                            long longValue = (Long) value;
                            editor.putLong(key, longValue);
                        }
                        editor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private SharedPreferences getPrefs(Context context) {
            if (context == null) {
                return null;
            }
            // Double-checked under the SpUtils class lock, which getInstance also uses, so
            // createPrefs runs once per wrapper.
            if (prefs == null) {
                synchronized (SpUtils.class) {
                    if (prefs == null) {
                        prefs = createPrefs(context);
                    }
                }
            }
            return prefs;
        }

        /**
         * The runtime type of defValue selects the typed getter, and a null default reads a
         * String. A stored value of another type makes the getter throw ClassCastException, which
         * is logged and yields null, as do a null context and an empty key.
         */
        private Object get(Context context, String key, Object defValue) {
            Object value = null;
            if (context != null && !TextUtils.isEmpty(key)) {
                try {
                    SharedPreferences prefs = getPrefs(context);
                    if (prefs != null) {
                        if (defValue == null) {
                            value = prefs.getString(key, null);
                        } else if (defValue instanceof String) {
                            String strValue = (String) defValue;
                            value = prefs.getString(key, strValue);
                        } else if (defValue instanceof Integer) {
                            int intValue = (Integer) defValue;
                            value = prefs.getInt(key, intValue);
                        } else if (defValue instanceof Boolean) {
                            boolean booleanValue = (Boolean) defValue;
                            value = prefs.getBoolean(key, booleanValue);
                        } else if (defValue instanceof Float) {
                            float floatValue = (Float) defValue;
                            value = prefs.getFloat(key, floatValue);
                        } else if (defValue instanceof Long) {
                            long longValue = (Long) defValue;
                            value = prefs.getLong(key, longValue);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return value;
        }

        /**
         * Returns a fresh Editor for each write, or null when no SharedPreferences could be
         * obtained.
         */
        private SharedPreferences.Editor getEditor(Context context) {
            SharedPreferences prefs = getPrefs(context);
            if (prefs != null) {
                return prefs.edit();
            } else {
                return null;
            }
        }

        protected abstract SharedPreferences createPrefs(Context context);

        public void putString(Context context, String key, String value) {
            put(context, key, value);
        }

        public String getString(Context context, String key, String defValue) {
            Object value = get(context, key, defValue);
            // A null result from get, whether from a failure or from an absent key with a null
            // default, falls back to defValue.
            return value != null ? (String) value : defValue;
        }
    }

}
