/*
 * Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption), which is
 * not served. The stand-in keeps them; its fixes come from settings either way.
 */
package com.baidu.location;

public final class LocationClientOption {

    boolean openGps;
    int priority;
    boolean cacheDisabled;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }
}
