package com.torvivik.image;

import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

public class UriUtils {

  public static Uri parse(String url) {
    // Null or empty urls are replaced, so Uri.parse never receives null.
    return Uri.parse(TextUtils.isEmpty(url) ? "" : url);
  }

  public static Uri fromResource(@DrawableRes int res) {
    return parse("res://com.torvivik/" + res);
  }
}
