/*
 * Applies one loaded page of credit details to the screen. On success the page is added to the
 * adapter, either the list or the no-record text is shown depending on whether the adapter holds
 * anything, load-more is switched on or off from the page size, and the list jumps to the top
 * after a type change. On failure the error handler runs. The progress dialog is hidden and the
 * shared details buffer is cleared on both paths, so the next page starts empty.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ParentsCreditsDetailsResultCallback implements TaskRunner.TaskCallback {
    final ParentsCreditsDetailsActivity.CreditsLoadTask holder;

    ParentsCreditsDetailsResultCallback(final ParentsCreditsDetailsActivity.CreditsLoadTask holder) {
        super();
        this.holder = holder;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        if(statusCode == 0) {
            this.holder.activity.adapter.addDetails(this.holder.activity.details, this.holder.activity.ready);
            // Visibility follows the adapter's total, not this page, so an empty later page keeps
            // earlier rows visible.
            if(this.holder.activity.adapter.getCount() > 0) {
                this.holder.activity.noRecordText.setVisibility(View.GONE);
                this.holder.activity.dadDescLayout.setVisibility(View.VISIBLE);
                this.holder.activity.momDescLayout.setVisibility(View.VISIBLE);
                this.holder.activity.trackImage.setVisibility(View.VISIBLE);
                this.holder.activity.detailsList.setVisibility(View.VISIBLE);
            }
            else {
                this.holder.activity.noRecordText.setVisibility(View.VISIBLE);
                this.holder.activity.dadDescLayout.setVisibility(View.GONE);
                this.holder.activity.momDescLayout.setVisibility(View.GONE);
                this.holder.activity.trackImage.setVisibility(View.GONE);
                this.holder.activity.detailsList.setVisibility(View.GONE);
            }

            // A page of fewer than 10 rows is treated as the last, e.g. 7 rows turns load-more
            // off; a full page still leaves it off for type 1, matching the spinner listener.
            if(this.holder.activity.details.size() < 10) {
                this.holder.activity.detailsList.setLoadMoreEnabled(false);
            }
            else {
                if(this.holder.activity.detailsType != 1) {
                    this.holder.activity.detailsList.setLoadMoreEnabled(true);
                }
            }

            this.holder.activity.adapter.notifyDataSetChanged();
            if(this.holder.activity.ready) {
                this.holder.activity.ready = false;
                this.holder.activity.detailsList.setSelection(0);
            }

            if(this.holder.activity.refreshing) {
                this.holder.activity.detailsList.stopLoadMore();
            }
        }
        else {
            this.holder.activity.hideProgressDialog();
            this.holder.activity.handleError(statusCode, exception, -1);
        }

        this.holder.activity.hideProgressDialog();
        this.holder.activity.details.clear();
    }
}
