/*
 * Lazily created singleton that returns the device's last known position as a "latitude,longitude"
 * string. While no coordinates are cached, it asks the GPS, then network, then passive provider
 * for a last known fix and caches the first one found. After that, every call returns the cached
 * pair without querying again. An empty string comes back when no fix exists or the lookup throws.
 */
package com.torvivik.common

import android.content.Context
import android.location.Location
import android.location.LocationManager

class AppLocationManager private constructor() {

    private var longitude: Double? = null

    private var latitude: Double? = null

    private var locationManager: LocationManager? = null

    fun getGEO(context: Context?): String {
        try {
            if (longitude == null || latitude == null) {
                if (locationManager == null) {
                    // A null context leaves the manager null, so all three lookups give null and
                    // the call returns an empty string.
                    locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                }
                var location: Location? = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                if (location == null) {
                    location = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    if (location == null) {
                        location = locationManager?.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                    }
                }
                if (location != null) {
                    longitude = location.longitude
                    latitude = location.latitude
                }
                if (longitude == null || latitude == null) {
                    return ""
                }
                return "$latitude,$longitude"
            } else {
                return "$latitude,$longitude"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    companion object {
        val instance: AppLocationManager by lazy { AppLocationManager() }
    }
}
