/*
 * Receives a location result from AppLocationManager and hands it to LocationResultRunnable
 * through XddApp.mainHandler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.util.AppLocationManager;

final class LocationResultListener implements AppLocationManager.LocationCallback {
    final PublishPlaceActivity.PlaceLocationHelper locator;

    LocationResultListener(PublishPlaceActivity.PlaceLocationHelper locator) {
        this.locator = locator;
    }

    @Override
    public final void onLocationResult(Float latitude, Float longitude, String address) {
        // Results that arrive after the locator is closed are dropped and never posted.
        if (!this.locator.isClosed()) {
            XddApp.mainHandler.post(new LocationResultRunnable(this, latitude, longitude, address));
        }
    }
}
