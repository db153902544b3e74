/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which is not
 * served: there is no location service or device here. Each accepted request reports one fix to the
 * registered listeners on the main thread, taken from system properties:
 *   baidu.location.latitude, baidu.location.longitude (default 39.9087, 116.3975, in Beijing),
 *   baidu.location.city, baidu.location.district (default 北京市, 东城区),
 *   baidu.location.type (the fix's type, default 161 BDLocation.TypeNetWorkLocation; 62 or 63 give
 *   a failed fix).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    /** Requests closer together than this are refused with 6, as the SDK does. */
    private static final long MIN_REQUEST_GAP_MS = 1000;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private volatile boolean started;
    private long lastRequestTime;

    public LocationClient(Context context) {
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Asks for one fix: 0 sent, 1 not started, 2 no listener, 6 asked again within a second.
     */
    public synchronized int requestLocation() {
        if (!started) {
            return 1;
        }
        if (listeners.isEmpty()) {
            return 2;
        }
        long now = System.currentTimeMillis();
        if (now - lastRequestTime < MIN_REQUEST_GAP_MS) {
            return 6;
        }
        lastRequestTime = now;
        final BDLocation location = currentLocation();
        final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    private static BDLocation currentLocation() {
        int type = (int) number("baidu.location.type", BDLocation.TypeNetWorkLocation);
        if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
                && type != BDLocation.TypeCacheLocation) {
            // A failed fix carries no position.
            return new BDLocation(type, 0, 0, null, null);
        }
        return new BDLocation(type, number("baidu.location.latitude", 39.9087),
                number("baidu.location.longitude", 116.3975),
                System.getProperty("baidu.location.city", "北京市"),
                System.getProperty("baidu.location.district", "东城区"));
    }

    private static double number(String property, double fallback) {
        String value = System.getProperty(property);
        if (value == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
