package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.entity.Credits;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.ArrayList;

final class ParentsCreditsResultCallback implements TaskRunner.TaskCallback {
    final /* synthetic */ ParentsCreditsActivity this$0;

    ParentsCreditsResultCallback(final ParentsCreditsActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        if(statusCode == 0) {
            // The adapter gets a copy because credits is cleared a few lines below.
            this.this$0.adapter.setCredits(new ArrayList<Credits>(this.this$0.credits));
            this.this$0.adapter.notifyDataSetChanged();
            this.this$0.creditsList.setSelection(0);
            this.this$0.credits.clear();
        }
        else if(statusCode == 403) {
            this.this$0.toaster.showResMessage(R.string.credits_record_view_failed_forbidden, 1);
            this.this$0.finish();
        }
        else {
            this.this$0.handleError(statusCode, exception, -1);
        }

        // Runs for every outcome. After an error, the choice between list and empty view follows
        // whatever the adapter still holds (0 is VISIBLE, 8 is GONE).
        if(this.this$0.adapter.getCount() > 0) {
            this.this$0.creditsList.setVisibility(0);
            this.this$0.noCreditsText.setVisibility(8);
        }
        else {
            this.this$0.creditsList.setVisibility(8);
            this.this$0.noCreditsText.setVisibility(0);
        }

        this.this$0.hideProgressDialog();
    }
}
