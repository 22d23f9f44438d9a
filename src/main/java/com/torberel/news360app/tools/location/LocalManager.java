/*
 * Finds the device position with the platform location service, asks for one fix at a time and
 * keeps the last successful one. Listeners registered through addListener receive every result,
 * including error results with zero coordinates when no provider is enabled or the request throws.
 * Fixes arrive on the main looper. The detecting flag stops overlapping requests until the fix
 * arrives or removeUpdates is called.
 */
package com.torberel.news360app.tools.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.torberel.news360app.tools.DeveloperLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects the device's position with the platform location service, one fix at a time, and tells
 * its listeners the result (or that it failed) on the main thread.
 */
public class LocalManager {

    private static final String TAG = LocalManager.class.getSimpleName();

    public interface OnLocationDetectedListener {
        void onLocationDetected(LocationParams param);
    }

    public static class LocationParams {
        public final boolean isError;
        public final double latitude;
        public final double longitude;

        LocationParams(boolean isError, double latitude, double longitude) {
            this.isError = isError;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Created lazily by getInstance. The first context passed decides the location service, and
     * later ones are ignored.
     */
    private static LocalManager instance;

    private final LocationManager locationManager;
    private final List<OnLocationDetectedListener> listeners = new ArrayList<>();
    /**
     * Set only by a successful fix. Error results are never cached, so a non-forced call after an
     * error asks for a fix again.
     */
    private LocationParams lastDetectedLocation;
    private boolean detecting;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Clearing the request first resets detecting, so a later forced call can start a new
            // request even if a listener calls back into this manager.
            removeUpdates();
            lastDetectedLocation = new LocationParams(false, location.getLatitude(), location.getLongitude());
            notifyListeners(lastDetectedLocation);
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

    private LocalManager(Context context) {
        // The application context is used so the singleton does not keep the caller's context
        // alive.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocalManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalManager(context);
        }
        return instance;
    }

    public boolean isLocationServicesAvailable() {
        return getProvider() != null;
    }

    public void addListener(OnLocationDetectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnLocationDetectedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Without force, a position detected before is reported at once. Otherwise one fresh fix is
     * asked for; a call while one is pending does nothing more.
     */
    public void detectCurrentPosition(boolean force) {
        // For example, after one fix at (10, 20), detectCurrentPosition(false) reports (10, 20)
        // again at once without asking the service.
        if (!force && lastDetectedLocation != null) {
            notifyListeners(lastDetectedLocation);
            return;
        }
        if (detecting) {
            return;
        }
        String provider = getProvider();
        if (provider == null) {
            notifyListeners(new LocationParams(true, 0, 0));
            return;
        }
        try {
            // Set before the request so that a second call during it returns at the check above.
            // It is reset below if the request throws.
            detecting = true;
            locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission, or the provider went away.
            DeveloperLog.e(TAG, "location request failed", e);
            detecting = false;
            notifyListeners(new LocationParams(true, 0, 0));
        }
    }

    public LocationParams getLastDetectedLocation() {
        return lastDetectedLocation;
    }

    public void removeUpdates() {
        detecting = false;
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Prefers the network provider over GPS. Returns null when neither is enabled or there is no
     * location service.
     */
    private String getProvider() {
        if (locationManager == null) {
            return null;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return null;
    }

    private void notifyListeners(LocationParams params) {
        // Iterates over a copy so a listener may remove itself during its callback.
        for (OnLocationDetectedListener listener : new ArrayList<>(listeners)) {
            listener.onLocationDetected(params);
        }
    }
}
