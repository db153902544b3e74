/*
 * Location provider built on Android's LocationManager. When XddApp.enabled is false, start()
 * reports failure at once. Otherwise it picks the network provider if enabled, else GPS, and
 * registers one listener. The first fix is stored and handed to the listener, and then updates are
 * removed. The started flag, guarded by a static lock, stops start() from registering twice and
 * lets stop() remove updates only once.
 */
package com.brinotro.xdd.yuan.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.util.Logger;

public class GoogleLocationProvider extends LocationProvider {

    private static final String TAG = GoogleLocationProvider.class.getSimpleName();

    /**
     * These fields are static but assigned in the constructor, so each new instance replaces the
     * manager and listener that every instance, including stop(), uses.
     */
    private static LocationManager locationManager;
    private static GoogleLocationListener locationListener;

    private static GoogleLocationProvider instance;
    static {
        instance = new GoogleLocationProvider();
    }
    public static final GoogleLocationProvider getInstance() {
        return instance;
    }

    /**
     * Shared by all instances; it guards started.
     */
    private static Object lock = new Object();

    private boolean started = false;
    public boolean usingNetwork = false;

    public GoogleLocationProvider() {
        locationManager = (LocationManager) XddApp.appContext.getSystemService(Context.LOCATION_SERVICE);
        locationListener = this.new GoogleLocationListener();
        started = false;
        setInterval(10);
    }

    @Override
    public final String getProviderName() {
        return "GoogleLocationService";
    }

    /**
     * Returns false instead of throwing when the provider name is unknown or permission is
     * missing, so start() moves on to the next choice.
     */
    private static boolean isProviderEnabled(final LocationManager lm, final String provider) {
        boolean enabled = false;
        try {
            enabled = lm.isProviderEnabled(provider);
        } catch (final IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (final SecurityException ex) {
            ex.printStackTrace();
        }
        return enabled;
    }

    @Override
    public final void start() {
        // In this branch the listener is called synchronously from start() with a failed result,
        // and started is not touched.
        if (!XddApp.enabled) {
            Logger.printDebug("Google service not available, not started.");
            setResult(false, null, null, null);
            listener.onLocationResult(this);
        } else {
            synchronized (lock) {
                if (started) {
                    return;
                }
            }
            usingNetwork = false;
            String provider;
            // Network is preferred over GPS; usingNetwork records which one was chosen.
            if (isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
                usingNetwork = true;
            } else if (isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else {
                Logger.error(TAG, "No Location Provider available");
                setResult(false, null, null, null);
                listener.onLocationResult(this);
                // started is still false here, so this stop() removes nothing.
                stop();
                return;
            }
            synchronized (lock) {
                started = true;
            }
            // Asks for updates at least 2000 ms and 1000 m apart, but the listener removes them
            // after the first fix.
            locationManager.requestLocationUpdates(provider, 2000L, 1000F, locationListener);
        }
    }

    @Override
    public final void stop() {
        synchronized (lock) {
            if (started) {
                started = false;
                if (locationManager != null && locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                    Logger.printDebug("google stopped");
                }
            }
        }
    }

    /**
     * Inner class, so it can store results and call the listener of the enclosing provider.
     */
    private final class GoogleLocationListener implements LocationListener {

        @Override
        public final void onLocationChanged(final Location location) {
            final Float latitude = (float) location.getLatitude(), longitude = (float) location
                    .getLongitude();
            Logger.printDebug(new StringBuilder(
                    "GoogleLocationProvider::setLocation: lat: ").append(latitude).append(" lon: ")
                    .append(longitude).toString());
            if (latitude != null && longitude != null) {
                // Only coordinates are stored; the address is left null.
                setResult(true, latitude, longitude, null);
                listener.onLocationResult(GoogleLocationProvider.this);
            }
            // Removing updates after the first fix makes each start() a one-shot request.
            stop();
        }

        @Override
        public final void onProviderDisabled(final String provider) {
            Logger.printDebug(new StringBuilder("Provider: ").append(provider)
                    .append(" onProviderDisabled").toString());
        }

        @Override
        public final void onProviderEnabled(final String provider) {
            Logger.printDebug(new StringBuilder("Provider: ").append(provider)
                    .append(" onProviderEnabled").toString());
        }

        @Override
        public final void onStatusChanged(final String provider, final int status,
                final Bundle extras) {
            Logger.printDebug(new StringBuilder("Provider: ").append(provider)
                    .append(" onStatusChanged").toString());
        }

        private GoogleLocationListener() {
        }

    }

}
