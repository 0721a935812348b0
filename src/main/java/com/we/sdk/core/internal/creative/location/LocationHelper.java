/*
 * Returns the freshest last-known fix among the enabled providers. It returns null without either
 * location permission, or when no provider has a fix.
 */
package com.we.sdk.core.internal.creative.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's newest last-known location, when the app holds a location permission.
 */
public class LocationHelper {

    public static Location getLocation(Context context) {
        // Either permission is enough; null is returned only when both are denied.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            // Fixes are compared by getTime(). If a SecurityException interrupts the loop, the
            // newest fix found so far is returned.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException ignore) {
        }
        return newest;
    }
}
