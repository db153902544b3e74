package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ParentsCreditsDetailsResultCallback implements TaskRunner.TaskCallback {
    final /* synthetic */ ParentsCreditsDetailsActivity.CreditsLoadTask val$holder;

    ParentsCreditsDetailsResultCallback(final ParentsCreditsDetailsActivity.CreditsLoadTask holder) {
        super();
        this.val$holder = holder;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        if(statusCode == 0) {
            this.val$holder.activity.adapter.addDetails(this.val$holder.activity.details, this.val$holder.activity.ready);
            // An empty adapter hides the list, the description layouts and the track image, and
            // shows the no-record text instead.
            if(this.val$holder.activity.adapter.getCount() > 0) {
                this.val$holder.activity.noRecordText.setVisibility(View.GONE);
                this.val$holder.activity.dadDescLayout.setVisibility(View.VISIBLE);
                this.val$holder.activity.momDescLayout.setVisibility(View.VISIBLE);
                this.val$holder.activity.trackImage.setVisibility(View.VISIBLE);
                this.val$holder.activity.detailsList.setVisibility(View.VISIBLE);
            }
            else {
                this.val$holder.activity.noRecordText.setVisibility(View.VISIBLE);
                this.val$holder.activity.dadDescLayout.setVisibility(View.GONE);
                this.val$holder.activity.momDescLayout.setVisibility(View.GONE);
                this.val$holder.activity.trackImage.setVisibility(View.GONE);
                this.val$holder.activity.detailsList.setVisibility(View.GONE);
            }

            // A result with fewer than 10 items stops pull paging. Type 1 never has paging
            // re-enabled, even for full pages.
            if(this.val$holder.activity.details.size() < 10) {
                this.val$holder.activity.detailsList.setLoadMoreEnabled(false);
            }
            else {
                if(this.val$holder.activity.detailsType != 1) {
                    this.val$holder.activity.detailsList.setLoadMoreEnabled(true);
                }
            }

            this.val$holder.activity.adapter.notifyDataSetChanged();
            // ready is cleared once used, so later pages keep their scroll position.
            if(this.val$holder.activity.ready) {
                this.val$holder.activity.ready = false;
                this.val$holder.activity.detailsList.setSelection(0);
            }

            if(this.val$holder.activity.refreshing) {
                this.val$holder.activity.detailsList.stopLoadMore();
            }
        }
        else {
            this.val$holder.activity.hideProgressDialog();
            this.val$holder.activity.handleError(statusCode, exception, -1);
        }

        this.val$holder.activity.hideProgressDialog();
        // details is emptied after every result, success or failure, so each load starts from an
        // empty buffer.
        this.val$holder.activity.details.clear();
    }
}
