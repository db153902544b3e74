/*
 * Completes a place check-in request, hiding the progress dialog first and applying a success only
 * when it still matches the activity's state.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class PublishCheckCallback implements TaskRunner.TaskCallback {
    final PublishPlaceActivity.PlaceCheckInTask task;

    PublishCheckCallback(PublishPlaceActivity.PlaceCheckInTask task) {
        this.task = task;
    }

    @Override
    public final void onResult(int resultCode, AppException e) {
        this.task.activity.hideProgressDialog();
        boolean validResponse = false;
        if (resultCode == 0) {
            // only apply results of the latest request for the current search text
            synchronized (this.task.activity.checkLock) {
                validResponse = this.task.requestTag == this.task.activity.activeTask;
            }
            // Both checks must pass: requestTag is the activity's activeTask, and the request's
            // name still equals placeName; after searching "park" then "parks", the "park" reply
            // is skipped.
            if (validResponse && this.task.name.equals(this.task.activity.placeName)) {
                synchronized (this.task.activity.listLock) {
                    this.task.activity.placeAdapter.clear();
                }
                this.task.activity.onCheckInSuccess();
                this.task.activity.placeListHint.setVisibility(8);
            }
        } else if (resultCode != 50000) {
            // Failures other than code 50000 go to handleError; 50000 shows nothing.
            this.task.activity.handleError(resultCode, e, -1);
        }
        // onCheckInFinished runs for any result code when refreshAfter is set.
        if (this.task.refreshAfter) {
            this.task.activity.onCheckInFinished();
        }
    }
}
