/*
 * Picks the newest fix from an array of per-provider listeners, each of which remembers the last
 * location delivered to it. stop unregisters every listener from the system LocationManager and
 * drops the array. After that, getLocation returns null until a new array is set.
 */
package com.ss.camera;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The network and GPS listeners that keep the last location while location tagging is on.
 */
public class LocationTracker {

    public Context context;
    public final LocationManager locationManager;
    /** [0] gps, [1] network; null while not listening */
    public LocationUpdateListener[] listeners;

    public LocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest location either listener has, or null.
     */
    public Location getLocation() {
        if (listeners == null) {
            return null;
        }
        Location best = null;
        for (LocationUpdateListener listener : listeners) {
            // Fixes are compared by getTime, so a network fix newer than the GPS one wins. A
            // listener with no fix yet is skipped.
            if (listener.location != null && (best == null || listener.location.getTime() > best.getTime())) {
                best = listener.location;
            }
        }
        return best;
    }

    public void stop() {
        if (listeners != null) {
            for (LocationUpdateListener listener : listeners) {
                locationManager.removeUpdates(listener);
            }
            // Clearing the array marks the tracker as not listening and makes a second stop call
            // do nothing.
            listeners = null;
        }
    }

    public static class LocationUpdateListener implements LocationListener {
        Location location;

        public LocationUpdateListener(byte unused) {
        }

        @Override
        public void onLocationChanged(Location location) {
            this.location = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // The fix is dropped when its provider is turned off, so getLocation stops offering a
            // location that this provider can no longer update.
            location = null;
        }
    }
}
