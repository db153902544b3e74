/*
 * Applies one location result to PublishPlaceActivity: it ends the locating state, then either
 * reports failure, stores placeholder coordinates, or stores the fix and starts a search.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;

import com.brinotro.xdd.yuan.R;

final class LocationResultRunnable implements Runnable {
    final LocationResultListener owner;
    final Float latitude;
    final Float longitude;
    final String address;

    LocationResultRunnable(LocationResultListener owner, Float latitude, Float longitude,
            String address) {
        this.owner = owner;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    @Override
    public final void run() {
        // locating and finishLocating change together under locationLock before any branch runs,
        // so every outcome ends the locating state.
        synchronized (this.owner.locator.activity.locationLock) {
            this.owner.locator.activity.locating = false;
            this.owner.locator.activity.finishLocating();
        }
        // Failure means all three values are null; address is consulted only by this test.
        if (this.latitude == null && this.longitude == null && this.address == null) {
            this.owner.locator.activity.hideProgressDialog();
            AlertDialog dialog = new AlertDialog.Builder(this.owner.locator.activity) //
                    .setTitle(R.string.publish_place_get_location_failed_title) //
                    .setMessage(R.string.publish_place_get_location_failed_content) //
                    .setNeutralButton(R.string.common_ok, new LocationFailedDialogListener(this)) //
                    .create();
            // The dialog is built in every failure case but shown only while the activity is
            // resumed.
            if (this.owner.locator.activity.isActivityResumed()) {
                dialog.show();
            }
        } else if (this.latitude == null || this.longitude == null) {
            // Reached when exactly one coordinate is null, for example latitude 31.2 with
            // longitude null; both are set to 10000.0f and no search starts.
            this.owner.locator.activity.latitude = 10000.0f;
            this.owner.locator.activity.longitude = 10000.0f;
            this.owner.locator.activity.placeName = "";
        } else {
            this.owner.locator.activity.latitude = this.latitude.floatValue();
            this.owner.locator.activity.longitude = this.longitude.floatValue();
            this.owner.locator.activity.placeName = "";
            // With both coordinates present, the stored fix is followed by a search with an empty
            // query.
            this.owner.locator.activity.searchPlaces("");
        }
    }
}
