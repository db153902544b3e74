/*
 * Collects a one-shot location fix from several location providers and delivers it to every
 * waiting callback. requestLocation queues a callback and, when no round is running, launches a
 * PositioningThread that starts the providers and arms a 30-second timeout. Each provider report
 * reaches onLocationResult. Once all providers have reported, or the timer fires,
 * finishPositioning picks a result, stores latitude, longitude and place, notifies and clears the
 * callbacks, and stops the providers. The instance monitor guards callbacks, positioning and
 * timeoutTimer.
 */
package com.brinotro.xdd.yuan.util;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.util.location.BaiduLocationProvider;
import com.brinotro.xdd.yuan.util.location.GoogleLocationProvider;
import com.brinotro.xdd.yuan.util.location.LocationProvider;
import com.brinotro.xdd.yuan.util.location.PlaceNameResolver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class AppLocationManager implements LocationProvider.ProviderListener {

    /**
     * Receives the outcome of a round; latitude, longitude and place are all null when no provider
     * reported a successful result.
     */
    public static interface LocationCallback {
        void onLocationResult(Float latitude, Float longitude, String place);
    }

    final static String TAG = AppLocationManager.class.getSimpleName();

    private static AppLocationManager INSTANCE = new AppLocationManager();

    /**
     * Last outcome, overwritten by each finishPositioning and passed to every callback of that
     * round.
     */
    public Float latitude;
    public Float longitude;
    public String place;

    /**
     * True from a round's first request until it finishes or its last callback is cancelled, so
     * later requests join that round instead of starting another thread.
     */
    private boolean positioning = false;

    private List<LocationCallback> callbacks = new LinkedList<LocationCallback>();

    private List<LocationProvider> providers = new ArrayList<LocationProvider>();

    /**
     * Number of provider reports in the current round; PositioningThread resets it to zero before
     * starting the providers.
     */
    int completedCount = 0;

    Timer timeoutTimer;

    /**
     * Each provider gets this manager as its listener, so its reports arrive in onLocationResult.
     */
    public AppLocationManager() {
        providers.add(BaiduLocationProvider.getInstance());
        if (XddApp.enabled) {
            providers.add(GoogleLocationProvider.getInstance());
        }
        for (LocationProvider provider : providers) {
            provider.setListener(this);
        }
    }

    public static final AppLocationManager getInstance() {
        return INSTANCE;
    }

    public final void startProviders() {
        for (LocationProvider provider : providers) {
            provider.start();
        }
    }

    public final void stopProviders() {
        for (LocationProvider provider : providers) {
            provider.stop();
        }
    }

    public final void requestLocation(LocationCallback callback) {
        if (callback != null) {
            synchronized (this) {
                this.callbacks.add(callback);
                if (!this.positioning) {
                    new PositioningThread(this).start();
                    this.positioning = true;
                }
            }
        }
    }

    public final void cancelPositioning(LocationCallback callback) {
        Logger.printDebug("cancelPositioning");
        if (callback != null) {
            synchronized (this) {
                this.callbacks.remove(callback);
                if (this.callbacks.size() == 0) {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                    this.stopProviders();
                    this.positioning = false;
                }
            }
        }
    }

    final void finishPositioning() {
        Logger.printDebug("AppLocationManager::onComplete");
        synchronized (this) {
            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }
        }

        // 选取成功且间隔值最大的定位结果
        LocationProvider.LocationResult result = null;
        String providerName = null;
        // Starting at 1 with <= skips providers whose interval is below 1 and gives ties to the
        // later provider: if two successful results both have interval 5, the second provider's
        // result is used.
        int interval = 1;
        for (LocationProvider provider : providers) {
            LocationProvider.LocationResult l = provider.getLastResult();
            if (null != l && l.success
                    && interval <= provider.getInterval()) {
                interval = provider.getInterval();
                result = l;
                providerName = provider.getProviderName();
            }
        }

        // If another provider won while GoogleLocationProvider was using the network, the service
        // flag is turned off and saved together with the current time.
        if (providerName != null && XddApp.enabled) {
            GoogleLocationProvider p = GoogleLocationProvider
                    .getInstance();

            if (!(providerName
                    .equals("GoogleLocationService")) && p.usingNetwork) {
                Logger.printDebug("Google service is not available");
                XddApp.enabled = false;
                XddApp.preferences
                        .edit()
                        .putBoolean("com.brinotro.xdd.google_service", false)
                        .putLong("com.brinotro.xdd.google_service.time",
                                Calendar.getInstance().getTimeInMillis())
                        .commit();
            }
        }

        if (result == null) {
            this.latitude = null;
            this.longitude = null;
            this.place = null;
        } else {
            this.latitude = result.latitude;
            this.longitude = result.longitude;

            // A non-empty provider address is kept; otherwise the place name is resolved from the
            // coordinates on this finishing thread.
            if (result.address != null && result.address.length() > 0) {
                place = result.address;
            } else {
                place = PlaceNameResolver.resolvePlaceName(this.latitude,
                        this.longitude);
            }
        }

        Logger.printDebug("lat: " + this.latitude + " lon: " + this.longitude + " place: " + this.place);

        synchronized (this) {
            for (LocationCallback callback : this.callbacks) {
                callback.onLocationResult(this.latitude, this.longitude, this.place);
            }
            this.callbacks.clear();
            this.stopProviders();
            this.positioning = false;
        }
    }

    @Override
    public final void onLocationResult(LocationProvider provider) {
        Logger.printDebug("onDone " + provider.getProviderName());
        completedCount++;
        // With two providers the round finishes on the second report; if one never reports, the
        // timeout task finishes the round.
        if (completedCount == providers.size()) {
            this.finishPositioning();
        }
    }

}
