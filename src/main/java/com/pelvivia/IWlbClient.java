/*
 * Per-project statistics client: counted and self-defined events, and error reports, go in through
 * the on and report methods. The set methods supply user identity and app version, requestLocation
 * asks for a position with the given context, and getCommonMsg returns the shared header as JSON.
 */
package com.pelvivia;

import android.content.Context;

import org.json.JSONObject;

/**
 * The public statistics client of one project (WlbStatistic.getAppClient gives the host app's).
 */
public interface IWlbClient {

  /** Records a counted event named eventId. */
  void onEvent(String eventId);

  /** Records the caller's JSON as a self-defined event. */
  void onSelfDefinedEvent(JSONObject json);

  void reportError(String tag, String msg);

  void setPassId(String passId);

  void setPhone(String phone);

  /** Overrides the version name sent with this project's events; an empty one is ignored. */
  void setVersionName(String versionName);

  void setVersionCode(int versionCode);

  void requestLocation(Context context);

  /** The common header (device, app and user identity) for the app's own requests. */
  JSONObject getCommonMsg();
}
