/*
 * Static helpers shared by the SDK: lenient number parsing and JSON accessors that turn any
 * exception into a default value, a process-wide ID counter, an XOR-then-Base64 string encoder,
 * and small Android conveniences for the clipboard, soft keyboard, file deletion, stream closing,
 * network checks and launching a custom-URI activity. The only shared state is the ID counter,
 * which ImageCompressor uses to name its output files; ImageCompressor also closes its streams
 * through closeQuietly.
 */
package com.welvalor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Seeded from the wall-clock milliseconds when the class initialises; nextId is its only
     * writer and advances it by 11 per call.
     */
    private static long counter = System.currentTimeMillis();

    /**
     * Returns defValue for null, empty or non-numeric input; e.g. toInt("42", 0) gives 42, while
     * toInt("4x", 0) logs the NumberFormatException and gives 0.
     */
    public static int toInt(String s, int defValue) {
        int def = defValue;
        if (!TextUtils.isEmpty(s)) {
            try {
                def = Integer.parseInt(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    /**
     * Returns defValue when the key is missing, the value cannot be coerced to int, or jsonObject
     * is null, since the resulting NullPointerException is swallowed too.
     */
    public static int getInt(JSONObject jsonObject, String name, int defValue) {
        int result = defValue;
        try {
            result = jsonObject.getInt(name);
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * 保证每次获得的ID都不同
     *
     * @return
     */
    public static long nextId() {
        // Adds 11 first and then returns the new value, so the first call yields the seed plus 11;
        // createImageFile uses the result as a file name.
        return counter += 11;
    }

    /**
     * Each byte of str in the platform default charset is XORed with the key character at the same
     * index modulo the key length, then Base64-encoded with the DEFAULT flags, which wrap long
     * output across lines; an empty str or key returns str unchanged.
     */
    public static String xorEncode(String str, String key) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(str)) {
            return str;
        }
        byte[] bys = str.getBytes();
        int keyLen = key.length();
        int strLen = bys.length;
        byte[] encrypted = new byte[bys.length];
        for (int i = 0; i < strLen; i++) {
            // Cycles through the key: with a 3-character key, byte 4 uses key.charAt(1); the cast
            // back to byte keeps only the low 8 bits of the XOR.
            char c = key.charAt(i % keyLen);
            encrypted[i] = (byte) (bys[i] ^ c);
        }
        // If the Base64 output cannot be turned into a String, the unencoded input is returned.
        String res = str;
        try {
            res = new String(Base64.encode(encrypted, Base64.DEFAULT),
                    "utf-8");
        } catch (Exception ignore) {

        }
        return res;

    }

    /**
     * Null when the index is out of range or the array is null; toStringList relies on this to
     * skip bad entries.
     */
    public static String getString(JSONArray jsonArray, int index) {
        String result = null;
        try {
            result = jsonArray.getString(index);
        } catch (Exception ignore) {

        }
        return result;
    }


    /**
     * Unlike getInt, the fallback is fixed at -1, so callers cannot tell a stored -1 from a
     * missing key.
     */
    public static int optInt(JSONObject jsonObject, String name) {
        int result = -1;
        try {
            result = jsonObject.getInt(name);
        } catch (Exception ignore) {

        }
        return result;
    }

    public static JSONObject getJsonObject(JSONObject jsonObject, String name) {
        JSONObject result = null;
        try {
            result = jsonObject.getJSONObject(name);
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Returns null rather than throwing when the key is absent or jsonObject is null.
     */
    public static String optString(JSONObject jsonObject, String name) {
        String result = null;
        try {
            result = jsonObject.getString(name);
        } catch (Exception ignore) {

        }
        return result;
    }

    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String text) {
        // A null context or empty text is ignored, so an empty string never replaces the clipboard
        // contents.
        if (context != null && !TextUtils.isEmpty(text)) {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setText(text);
            }
        }
    }

    /**
     * Launches whatever activity handles the custom-scheme URI, with key appended as given to the
     * already-encoded query; returns true only when startActivity does not throw, so it returns
     * false when no installed app handles the scheme or the inputs are empty.
     */
    public static boolean openQq(Context context, String key) {
        if (context != null && !TextUtils.isEmpty(key)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm" +
                    ".qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" +
                    key));
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Copies the entries as strings, dropping any that getString reports as null and any that are
     * empty; a null array yields an empty list, never null.
     */
    public static ArrayList<String> toStringList(JSONArray array) {
        ArrayList<String> res = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String item = getString(array, i);
                if (!TextUtils.isEmpty(item)) {
                    res.add(item);
                }
            }
        }
        return res;
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        JSONObject result = null;
        try {
            result = array.getJSONObject(index);
        } catch (Exception ignore) {
        }
        return result;
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String name) {
        JSONArray result = null;
        try {
            result = jsonObject.getJSONArray(name);
        } catch (Exception ignore) {
        }
        return result;
    }


    /**
     * Flag 0 requests hiding with no restrictions for the window that view belongs to; any
     * exception from the service is logged and ignored.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            try {
                InputMethodManager m =
                        (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (m != null) {
                    m.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * An IOException from close is logged and swallowed; saveBitmap relies on this to close both
     * of its streams in its finally block.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Deletes only a regular file; directories and missing paths are left alone, and the result of
     * delete is ignored.
     */
    public static void deleteFile(String cropImagePath) {
        if (!TextUtils.isEmpty(cropImagePath)) {
            File file = new File(cropImagePath);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * context must be non-null; returns false when there is no connectivity service or no active
     * network, and otherwise returns the active network's connected state.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = null;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context
                        .CONNECTIVITY_SERVICE);
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }
        if (networkInfo != null) {
            return networkInfo.isConnected();
        } else {
            return false;

        }
    }

}
