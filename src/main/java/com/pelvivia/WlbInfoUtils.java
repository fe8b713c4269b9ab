/*
 * Static pass-throughs to the SDK's identity and device helpers, each handing on the caller's
 * context and defVal unchanged.
 */
package com.pelvivia;

import android.content.Context;

import com.pelvivia.internal.identify.WlbIdentifier;
import com.pelvivia.util.WlbDeviceUtils;

/**
 * Public read access to the device identity the SDK keeps.
 */
public final class WlbInfoUtils {

  public static String getWlbUUid(Context context, String defVal) {
    return WlbIdentifier.getUUID(context, defVal);
  }

  public static String getICCID(Context context, String defVal) {
    return WlbDeviceUtils.getICCID(context, defVal);
  }

  public static String getIMSI(Context context, String defVal) {
    return WlbDeviceUtils.getIMSI(context, defVal);
  }

  /**
   * Calls getIMEIUseCache, where the other two device getters call the plain helpers.
   */
  public static String getIMEI(Context context, String defVal) {
    return WlbDeviceUtils.getIMEIUseCache(context, defVal);
  }
}
