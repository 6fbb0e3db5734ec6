/*
 * start registers this object with the LocationManager for each provider the device has. Each fix
 * is passed on to the owner's MapListener as longitude, then latitude. stop unregisters and tells
 * the owner. The running flag makes both calls idempotent, so repeated calls do nothing.
 */
package core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Listens for device positions from the GPS and network providers and hands each one to its owner.
 * The owner must hold a location permission before start.
 */
public class CancellableTask implements LocationListener {
    /**
     * At most one update per second and per metre of movement, for each provider.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 1;

    private final LocationManager locationManager;
    private final MapListener listener;
    private boolean running;

    /**
     * The bound makes one object serve as both the context for the system service and the
     * listener, so no second argument is needed.
     */
    public <T extends Context & MapListener> CancellableTask(T owner) {
        this.locationManager = (LocationManager) owner.getSystemService(Context.LOCATION_SERVICE);
        this.listener = owner;
    }

    public boolean isRunning() {
        return running;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (running) return;
        running = true;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Only providers the device has are asked, since requesting updates from an unknown
            // provider throws.
            if (locationManager.getAllProviders().contains(provider)) {
                // The main looper delivers every fix on the main thread, whichever thread called
                // start.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            }
        }
    }

    public void stop() {
        if (!running) return;
        running = false;
        locationManager.removeUpdates(this);
        // The owner is told only when updates were actually running, because of the check above.
        listener.onLocationStopped();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Longitude comes first, following MapListener's parameter order; swapping them would
        // misplace every point.
        listener.onLocationChanged(location.getLongitude(), location.getLatitude());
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
