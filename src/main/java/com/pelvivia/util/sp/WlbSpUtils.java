/*
 * Wraps an app-private SharedPreferences file in IPrefAccessor. getPrefAccessor builds a new
 * wrapper on each call and opens the file through the application context; the wrapper keeps only
 * the SharedPreferences. Every put goes through edit() and commit(), which writes synchronously on
 * the calling thread. Object values pass through WlbJsonUtils and are stored as plain strings, so
 * a key written with putJsonAbleObject can also be read with getString.
 */
package com.pelvivia.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvivia.util.json.IJsonAble;
import com.pelvivia.util.json.WlbJsonUtils;

public class WlbSpUtils {

  public static IPrefAccessor getPrefAccessor(Context context, String name) {
    return new SpAccessor(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
  }

  /**
   * Writes are committed at once: the crash handler kills the process right after writing.
   */
  private static class SpAccessor implements IPrefAccessor {

    private final SharedPreferences mSp;

    SpAccessor(SharedPreferences sp) {
      mSp = sp;
    }

    @Override public String getString(String key, String defValue) {
      return mSp.getString(key, defValue);
    }

    @Override public void putString(String key, String value) {
      mSp.edit().putString(key, value).commit();
    }

    @Override public int getInt(String key, int defValue) {
      return mSp.getInt(key, defValue);
    }

    @Override public void putInt(String key, int value) {
      mSp.edit().putInt(key, value).commit();
    }

    @Override public long getLong(String key, long defValue) {
      return mSp.getLong(key, defValue);
    }

    @Override public void putLong(String key, long value) {
      mSp.edit().putLong(key, value).commit();
    }

    @Override public boolean getBoolean(String key, boolean defValue) {
      return mSp.getBoolean(key, defValue);
    }

    @Override public void putBoolean(String key, boolean value) {
      mSp.edit().putBoolean(key, value).commit();
    }

    @Override public <T extends IJsonAble> T getJsonAbleObject(String key, Class<T> clazz) {
      // Reading with a null default hands an absent key to the unpacker as null, which the
      // interface says yields null.
      return WlbJsonUtils.unpackFromJsonStr(mSp.getString(key, null), clazz);
    }

    @Override public void putJsonAbleObject(String key, IJsonAble value) {
      putString(key, WlbJsonUtils.packToJsonStr(value));
    }
  }
}
