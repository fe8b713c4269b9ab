/*
 * Every getter takes a default that is returned when the key is absent. The object pair stores an
 * IJsonAble as text and reads it back into the given class.
 */
package com.pelvivia.util.sp;

import com.pelvivia.util.json.IJsonAble;

/**
 * Typed access to one preferences file; IJsonAble objects are kept as their JSON text.
 */
public interface IPrefAccessor {

  String getString(String key, String defValue);

  void putString(String key, String value);

  int getInt(String key, int defValue);

  void putInt(String key, int value);

  long getLong(String key, long defValue);

  void putLong(String key, long value);

  boolean getBoolean(String key, boolean defValue);

  void putBoolean(String key, boolean value);

  /** Null when nothing is stored under the key or it does not unpack. */
  <T extends IJsonAble> T getJsonAbleObject(String key, Class<T> clazz);

  void putJsonAbleObject(String key, IJsonAble value);
}
