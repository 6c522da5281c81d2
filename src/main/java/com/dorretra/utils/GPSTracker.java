package com.dorretra.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * The device's last known position, read through LocationManager when the tracker is made and on
 * each getLocation. It never throws: without a location permission, an enabled provider or a
 * known position, canGetLocation is false and the coordinates are 0.
 */
public class GPSTracker {

    private static final String TAG = "GPSTracker";
    /**
     * Providers in order of preference.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private Location location;
    private double latitude;
    private double longitude;

    /**
     * A one-shot listener. Asking an enabled provider for a single fix refreshes its last known
     * position, so a later lookup finds one even when this one found none.
     */
    private final LocationListener oneShotListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            setLocation(newLocation);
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
    };

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    /**
     * True when a position is known.
     */
    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Reads the newest last known position of the enabled providers and returns it, or null when
     * there is none. When there is none, one fresh fix is requested for later lookups.
     */
    @SuppressWarnings("MissingPermission")
    public Location getLocation() {
        if (!hasPermission()) {
            return location;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return location;
        }
        Location best = null;
        String enabledProvider = null;
        for (String provider : PROVIDERS) {
            try {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                if (enabledProvider == null && !LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    enabledProvider = provider;
                }
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "Provider " + provider + " unavailable", e);
            }
        }
        if (best != null) {
            setLocation(best);
        } else if (enabledProvider != null) {
            try {
                manager.requestSingleUpdate(enabledProvider, oneShotListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "No fix requested from " + enabledProvider, e);
            }
        }
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    private void setLocation(Location newLocation) {
        location = newLocation;
        latitude = newLocation.getLatitude();
        longitude = newLocation.getLongitude();
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
