/*
 * Shows the downloaded map once the place task ends: the progress dialog is hidden, a status of 0
 * puts the bitmap into the map view, and any failure shows a message and closes the screen.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class PlaceResultCallback implements TaskRunner.TaskCallback {
    final PlaceActivity activity;

    PlaceResultCallback(final PlaceActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        this.activity.hideProgressDialog();
        if(statusCode == 0) {
            this.activity.mapView.setImageBitmap(this.activity.mapBitmap);
        }
        else {
            // 120001 is the code the place loader throws for a missing map bitmap, so it gets the
            // specific download-failure message.
            if(statusCode == 120001) {
                this.activity.toaster.showResMessage(R.string.place_download_fail, 1);
            }
            else {
                this.activity.handleError(statusCode, exception, -1);
            }

            this.activity.finish();
        }
    }
}
