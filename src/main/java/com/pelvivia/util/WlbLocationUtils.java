/*
 * Keeps one process-wide cached coordinate and the ways to fill it. getLastLocation fills the
 * cache lazily from the newest last-known fix across all providers. requestLocationOnce asks the
 * network provider for one fresh fix, and that fix overwrites the cache. setLocation lets callers
 * push a checked coordinate into the same cache. The static fields are shared by all three paths
 * and by the listener callbacks.
 */
package com.pelvivia.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.pelvivia.annotations.Nullable;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class WlbLocationUtils {
    private static final String TAG = WlbLocationUtils.class.getSimpleName();

    /**
     * Once this is non-null, getLastLocation returns it at once, without a permission check or any
     * new query to the system.
     */
    private static WlbLocation sLastLocation;

    /**
     * True from a successful requestSingleUpdate until the first onLocationChanged or
     * onProviderDisabled. While true, further requestLocationOnce calls return early, for at most
     * LOCATING_TIMEOUT_MS: the system drops a single update that got no fix by then, without a
     * callback.
     */
    private static boolean sLocating;
    /**
     * Set from elapsedRealtime when a request is accepted. That clock is monotonic, so the timeout
     * is unaffected by wall-clock changes.
     */
    private static long sLocatingSince;
    private static final long LOCATING_TIMEOUT_MS = 30 * 1000;

    /**
     * hasPermissions requires every entry, so both permissions must be granted for either lookup
     * to go further.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Plain holder whose fields default to 0.0. Its setters do no range check, unlike setLocation.
     */
    public static class WlbLocation {   //实际的坐标，为空则表示未获取到
        private double mLatitude = 0.0;
        private double mLongitude = 0.0;

        public double getLatitude() {
            return mLatitude;
        }

        public double getLongitude() {
            return mLongitude;
        }

        public void setLatitude(double latitude) {
            mLatitude = latitude;
        }

        public void setLongitude(double longitude) {
            mLongitude = longitude;
        }
    }

    /**
     * Supplies no-op versions of every callback, so the anonymous listener in requestLocationOnce
     * overrides only the two it needs.
     */
    private static class LocationListenerAdapter implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Copies latitude and longitude only. A null fix yields null, which callers treat as no
     * location.
     */
    private static WlbLocation createWlbLocation(Location location) {
        WlbLocation wrapped = null;
        if (location != null) {
            wrapped = new WlbLocation();
            wrapped.setLatitude(location.getLatitude());
            wrapped.setLongitude(location.getLongitude());
        }
        return wrapped;
    }

    /**
     * Returns the fix with the largest getTime, or null for a list that WlbCollectionUtils
     * rejects. The list is sorted in place: fixes stamped 2000 and 1000 end up in that order, and
     * index 0 is taken.
     */
    private static Location findLastestLocation(List<Location> take) {
        Location result = null;
        if (!WlbCollectionUtils.isNotValid(take)) {
            if (take.size() > 1) {//最多的情况，系统多 Provider 返回
                // newest first
                Collections.sort(take, new Comparator<Location>() {
                    @Override
                    public int compare(Location lhs, Location rhs) {
                        return Long.compare(rhs.getTime(), lhs.getTime());
                    }
                });
            }
            result = take.get(0);
        }
        return result;
    }

    @Nullable
    public static WlbLocation getLastLocation(Context ctx) {
        WlbLocation result = null;
        if (ctx == null) {
            return result;
        }
        if (sLastLocation != null) {
            result = sLastLocation;
        } else if (!WlbPermissionUtils.hasPermissions(ctx, LOCATION_PERMISSIONS)) {
            WlbLogger.t(TAG).w("has not granted permission for location");
            return null;
        } else {
            final LocationManager locManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            if (locManager == null) {
                return null;
            }

            List<String> providers = locManager.getAllProviders();
            if (WlbCollectionUtils.isNotValid(providers)) {
                WlbLogger.t(TAG).w("no valid provider");
                return null;
            }
            List<Location> lastKnownLocations = new LinkedList<Location>();

            // Each provider is queried on its own, so a SecurityException or other failure only
            // drops that provider's fix.
            for (String value : providers) {
                Location location = null;
                try {
                    location = locManager.getLastKnownLocation(value);
                    if (location != null) {
                        lastKnownLocations.add(location);
                    }
                } catch (SecurityException e) {
                    WlbLogger.t(TAG).e("getCoordinate error width provider(%s): %s", value, e.getMessage());
                } catch (Exception ignored) {
                }
            }

            Location location = findLastestLocation(lastKnownLocations);
            if (location == null) {
                return null;
            }
            result = sLastLocation = createWlbLocation(location);
        }
        return result;
    }

    public static void requestLocationOnce(Context ctx) {
        // && binds tighter than ||. With a request still pending from 10 s ago the call returns,
        // but after 30 s it goes on and issues a new request.
        if (ctx == null || sLocating && SystemClock.elapsedRealtime() - sLocatingSince < LOCATING_TIMEOUT_MS) {
            return;
        }
        WlbLogger.t(TAG).d("requestLocationOnce");
        if (!WlbPermissionUtils.hasPermissions(ctx, LOCATION_PERMISSIONS)) {
            WlbLogger.t(TAG).w("has not granted permission for location");
            return;
        }

        final LocationManager locManager  = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (locManager == null) {
            return;
        }

        final LocationListener listener = new LocationListenerAdapter() {
            @Override
            public void onLocationChanged(Location location) {
                WlbLogger.t(TAG).i("onLocationChanged");

                try {
                    // The fresh fix replaces the cache, so later getLastLocation calls return it.
                    // The finally block clears sLocating even if removeUpdates throws.
                    sLastLocation = createWlbLocation(location);
                    locManager.removeUpdates(this);
                } catch (Throwable ignored) {

                } finally {
                    sLocating = false;
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                WlbLogger.t(TAG).w("onProviderDisabled: %s", provider);

                try {
                    // A disabled provider will send no fix, so the listener is detached and the
                    // flag cleared to let the next call try again.
                    locManager.removeUpdates(this);
                } catch (Throwable ignored) {

                } finally {
                    sLocating = false;
                }
            }
        };

        try {
            // Only the network provider is asked. The null looper makes callbacks arrive on the
            // calling thread's Looper, and the flag is set only if this call returns normally.
            locManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);
            sLocating = true;
            sLocatingSince = SystemClock.elapsedRealtime();
        } catch (SecurityException e) {
            // Clearing the flag on failure lets the next call retry at once instead of waiting out
            // the timeout.
            sLocating = false;
            WlbLogger.t(TAG).e("requestLocationOnce no permission");
        } catch (Exception e) {
            sLocating = false;
            WlbLogger.t(TAG).e("requestLocationOnce error : %s", e.getMessage());
        }
    }

    public static void setLocation(double lat, double longit) {
        // Rejects a latitude or longitude of exactly zero, or beyond ±90 or ±180. For example,
        // (0.0, 120.0) and (91.0, 10.0) are ignored, while (31.2, 121.5) is cached.
        if (Math.abs(lat) == 0.0 || Math.abs(lat) > 90 || Math.abs(longit) == 0.0 || Math.abs(longit) > 180) {
            return;
        }

        WlbLocation wlbLocation = new WlbLocation();
        wlbLocation.setLatitude(lat);
        wlbLocation.setLongitude(longit);

        sLastLocation = wlbLocation;
    }
}
