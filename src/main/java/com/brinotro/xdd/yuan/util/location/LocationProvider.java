/*
 * Base class for location providers. Subclasses implement start and stop, store each outcome with
 * setResult, and then call the listener, which reads getLastResult. Until setListener is called,
 * the listener is an UnsetProviderListener that throws. So setListener must come before any start
 * that can report a result.
 */
package com.brinotro.xdd.yuan.util.location;

public abstract class LocationProvider {

    /**
     * Replaced by each setResult; null until the first result.
     */
    private LocationResult lastResult = null;

    protected ProviderListener listener;
    {
        this.listener = new UnsetProviderListener(this);
    }

    /**
     * Failed results carry null coordinates and a null address; a successful result may still have
     * a null address.
     */
    public final class LocationResult {
        public boolean success;
        public Float latitude;
        public Float longitude;
        public String address;

        public LocationResult(final boolean success, final Float latitude, final Float longitude,
                final String address) {
            super();
            this.success = success;
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
        }
    }

    /**
     * -1 until a subclass calls setInterval; this class only stores and returns it.
     */
    private int interval;
    {
        interval = -1;
    }

    public interface ProviderListener {
        void onLocationResult(final LocationProvider provider);
    }

    public final void setListener(final ProviderListener listener) {
        this.listener = listener;
    }

    public abstract String getProviderName();

    public abstract void start();

    public abstract void stop();

    protected final void setResult(final boolean success, final Float latitude,
            final Float longitude, final String address) {
        this.lastResult = new LocationResult(success, latitude, longitude, address);
    }

    public final LocationResult getLastResult() {
        return this.lastResult;
    }

    public final void setInterval(final int interval) {
        this.interval = interval;
    }

    public final int getInterval() {
        return this.interval;
    }

}
