/*
 * Applies a loaded credit ranking to CreditsActivity. On success the list is shown from the top, a
 * result of 403 shows the forbidden message and closes the screen, and other codes are reported.
 * The list or the no-record view is then picked by adapter count.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.ArrayList;

final class CreditsListCallback implements TaskRunner.TaskCallback {
	final CreditsActivity activity;

	CreditsListCallback(CreditsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result, AppException exception) {
		if (result == 0) {
			// The adapter gets its own copy, so clearing creditsList right after leaves the shown
			// rows intact.
			activity.adapter.setCredits(new ArrayList<>(activity.creditsList));
			activity.adapter.notifyDataSetChanged();
			activity.lv.setSelection(0);
			activity.creditsList.clear();
		} else if (result == 403) {
			activity.toaster.showResMessage(R.string.credits_record_view_failed_forbidden, Toast.LENGTH_LONG);
			activity.finish();
		} else {
			activity.handleError(result, exception, -1);
		}
		// This check runs for every result, so after a failure the adapter's earlier rows, if any,
		// stay visible.
		if (activity.adapter.getCount() > 0) {
			activity.lv.setVisibility(View.VISIBLE);
			activity.creditsNoneRecord.setVisibility(View.GONE);
		} else {
			activity.lv.setVisibility(View.GONE);
			activity.creditsNoneRecord.setVisibility(View.VISIBLE);
		}
		activity.hideProgressDialog();
	}
}
