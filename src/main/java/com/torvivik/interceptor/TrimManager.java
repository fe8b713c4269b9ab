/*
 * Lazily created singleton holding one TrimListener, which setListener replaces; trim calls its
 * onTrim and does nothing while none is set.
 */
package com.torvivik.interceptor;

public class TrimManager {
  private static TrimManager instance;
  private TrimListener trimListener;

  private TrimManager() {

  }

  public static TrimManager getInstance() {
    if (instance == null) {
      instance = new TrimManager();
    }
    return instance;
  }

  public void setListener(TrimListener listener) {
    this.trimListener = listener;
  }

  public void trim() {
    if (trimListener != null) {
      trimListener.onTrim();
    }
  }
}
