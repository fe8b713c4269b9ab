/*
 * Callback that judges whether a value should be trimmed and performs the trim.
 */
package com.torvivik.interceptor;

public interface TrimListener<T> {
  boolean shouldTrim(T t);
  void onTrim();
}
