/*
 * Singleton location provider driven by the Baidu location SDK. start() builds and configures the
 * client once, clears the shared finished flag, starts the client and launches a
 * LocationRequestTask that keeps sending requests. onReceiveLocation stores each fix. For
 * non-cached outcomes it also sets finished and calls the listener. The finished flag, guarded by
 * lock, is how stop() and a delivered fix tell the background task to stop polling.
 */
package com.brinotro.xdd.yuan.util.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.util.Logger;

public class BaiduLocationProvider extends LocationProvider implements BDLocationListener {

    static final String TAG = BaiduLocationProvider.class.getSimpleName();

    private static BaiduLocationProvider instance;
    static {
        instance = new BaiduLocationProvider();
    }

    private BaiduLocationProvider() {
    }
    public static final BaiduLocationProvider getInstance() {
        return instance;
    }

    LocationClient client;
    private LocationClientOption clientOption;
    /**
     * Set after the first start() so the client and its options are built only once.
     */
    private boolean initialized = false;

    /**
     * Read by LocationRequestTask under lock; true means no further requests should be sent.
     */
    boolean finished = false;

    /**
     * Counts consecutive fixes that are neither network nor GPS; it is reset on success and after
     * the third failure.
     */
    private int retryCount = 0;

    Object lock = new Object();

    @Override
    public final String getProviderName() {
        return "baidu";
    }

    @Override
    public final void start() {
        if (!initialized) {
            client = new LocationClient(XddApp.appContext);
            client.registerLocationListener(this);
            clientOption = new LocationClientOption();
            clientOption.setOpenGps(true);
            clientOption.setPriority(1);
            clientOption.disableCache(false);
            client.setLocOption(clientOption);
            setInterval(1);
            initialized = true;
        }
        synchronized (lock) {
            finished = false;
        }
        // The client is started only once, but every start() call launches a fresh request task.
        if (!client.isStarted()) {
            client.start();
        }
        new LocationRequestTask(this).start();
    }

    @Override
    public final void stop() {
        // finished is set only if the client was running, so stop() before start() leaves the flag
        // unchanged.
        if (client != null && client.isStarted()) {
            client.stop();
            synchronized (lock) {
                finished = true;
            }
        }
    }

    /**
     * A missing or empty city or district becomes placeholder text before being put into the
     * localized location string.
     */
    private static String formatAddress(final BDLocation loc) {
        String city = loc.getCity();
        String district = loc.getDistrict();
        if (city == null || city.length() <= 0) {
            city = "Unrecognized City";
        }
        if (district == null || district.length() <= 0) {
            district = "Unrecognized District";
        }
        return String.format(XddApp.appContext.getString(R.string.common_location_string), city,
                district);
    }

    @Override
    public void onReceiveLocation(final BDLocation bl) {
        final int lReturnCode = bl.getLocType();
        Logger.printDebug(new StringBuilder("onReceiveLocation, type: ").append(lReturnCode)
                .append(" lat: ").append(bl.getLatitude()).append(" lon: ")
                .append(bl.getLongitude()).append(" addr: ").append(bl.getAddrStr()).toString());
        if (lReturnCode == BDLocation.TypeCacheLocation) {
            // a cached fix is only stored; the request is not finished and the listener not called
            final float lati = (float) bl.getLatitude();
            final float longi = (float) bl.getLongitude();
            // Cached coordinates outside ±90 latitude or ±180 longitude are discarded.
            if (lati <= 90f && lati >= -90f && longi <= 180f && longi >= -180f) {
                setResult(true, lati, longi, formatAddress(bl));
            }
        } else {
            // Any type other than a network or GPS fix counts as a failure. On failures 1 and 2 a
            // new request is sent, plus one more after a one-second sleep if the first is refused,
            // and the method returns without notifying. The third failure resets the count and
            // reports.
            if (lReturnCode != BDLocation.TypeNetWorkLocation
                    && lReturnCode != BDLocation.TypeGpsLocation) {
                ++retryCount;
                if (retryCount < 3) {
                    if (client.requestLocation() != 0) {
                        try {
                            Thread.sleep(1000L);
                        } catch (final InterruptedException ex) {
                        }
                        client.requestLocation();
                    }
                    return;
                }
                retryCount = 0;
                // Failure is recorded only when no earlier result exists, so a previously stored
                // cached fix is what the listener reads.
                if (getLastResult() == null) {
                    setResult(false, null, null, null);
                }
            } else {
                retryCount = 0;
                setResult(true, (float) bl.getLatitude(), (float) bl.getLongitude(),
                        formatAddress(bl));
            }
            synchronized (lock) {
                finished = true;
            }
            // Reached for both success and final failure, after finished is set.
            listener.onLocationResult(this);
        }
    }

    @Override
    public void onReceivePoi(final BDLocation bl) {
    }

}
