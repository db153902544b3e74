/*
 * Applies one finished page of credit details to CreditsDetailsActivity. It pushes the rows into
 * the adapter and switches between the list and the no-record view by row count. It also turns
 * load-more on or off and resets the initialLoading and loadingMore flags, which the picker and
 * load-more listeners set. The details buffer is emptied after every result.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class CreditsDetailsLoadCallback implements TaskRunner.TaskCallback {
	/**
	 * The load task is held rather than the activity itself, and every activity field is reached
	 * through holder.activity.
	 */
	final CreditsDetailsActivity.LoadDetailsTask holder;
	
	CreditsDetailsLoadCallback(CreditsDetailsActivity.LoadDetailsTask task) {
		this.holder = task;
	}
	
	@Override
	public final void onResult(int result, AppException exception) {
		if (result == 0) {
			// initialLoading is passed along with the rows so the adapter can tell a fresh load
			// from an appended page.
			holder.activity.adapter.setData(holder.activity.details, holder.activity.initialLoading);
			
			if (holder.activity.adapter.getCount() > 0) {
				holder.activity.noRecordView.setVisibility(View.GONE);
				holder.activity.descLayout.setVisibility(View.VISIBLE);
				holder.activity.trackView.setVisibility(View.VISIBLE);
				holder.activity.listView.setVisibility(View.VISIBLE);
			} else {
				holder.activity.noRecordView.setVisibility(View.VISIBLE);
				holder.activity.descLayout.setVisibility(View.GONE);
				holder.activity.trackView.setVisibility(View.GONE);
				holder.activity.listView.setVisibility(View.GONE);
			}
			// Fewer than 10 rows turns load-more off. With 10 or more rows it turns on unless type
			// is 1, which the picker already disabled. For example, 7 rows turns it off, and 10
			// rows with type 2 turns it on.
			if (holder.activity.details.size() < 10) {
				holder.activity.listView.setLoadMoreEnabled(false);
			} else if (holder.activity.type != 1) {
				holder.activity.listView.setLoadMoreEnabled(true);
			}
			holder.activity.adapter.notifyDataSetChanged();
			// Only the first page of a fresh load scrolls back to the top. Pages that are appended
			// keep the scroll position.
			if (holder.activity.initialLoading) {
				holder.activity.initialLoading = false;
				holder.activity.listView.setSelection(0);
			}
			if (holder.activity.loadingMore) {
				// Clearing the flag lets the refresh listener's onLoadMore ask for another page.
				holder.activity.loadingMore = false;
			}
		} else {
			holder.activity.hideProgressDialog();
			holder.activity.handleError(result, exception, -1);
		}
		holder.activity.hideProgressDialog();
		// The buffer is cleared after success and after failure alike, so nothing is left in it
		// between loads.
		holder.activity.details.clear();
	}
}
