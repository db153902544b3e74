/*
 * Applies the ranking task's outcome: success replaces the adapter's data, a 403 status shows the
 * forbidden message and closes the screen, other failures go to the error handler, and afterwards
 * the list or the empty text is shown and the progress dialog hidden.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.entity.Credits;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.ArrayList;

final class ParentsCreditsResultCallback implements TaskRunner.TaskCallback {
    final ParentsCreditsActivity activity;

    ParentsCreditsResultCallback(final ParentsCreditsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        if(statusCode == 0) {
            // The adapter gets a copy, so clearing the shared credits list afterwards does not
            // empty the adapter.
            this.activity.adapter.setCredits(new ArrayList<Credits>(this.activity.credits));
            this.activity.adapter.notifyDataSetChanged();
            this.activity.creditsList.setSelection(0);
            this.activity.credits.clear();
        }
        else if(statusCode == 403) {
            this.activity.toaster.showResMessage(R.string.credits_record_view_failed_forbidden, 1);
            this.activity.finish();
        }
        else {
            this.activity.handleError(statusCode, exception, -1);
        }

        // Runs for every status, so a failed load with no earlier rows still shows the no-credits
        // text (0 is VISIBLE, 8 is GONE).
        if(this.activity.adapter.getCount() > 0) {
            this.activity.creditsList.setVisibility(0);
            this.activity.noCreditsText.setVisibility(8);
        }
        else {
            this.activity.creditsList.setVisibility(8);
            this.activity.noCreditsText.setVisibility(0);
        }

        this.activity.hideProgressDialog();
    }
}
