package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.PhotoStore;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.Calendar;

final class PhotoGridLoadResultCallback implements TaskRunner.TaskCallback {
    final /* synthetic */ Calendar val$endDate;
    final /* synthetic */ PhotoGridActivity this$0;
    final /* synthetic */ Calendar val$startDate;

    PhotoGridLoadResultCallback(final PhotoGridActivity arg1, final Calendar startDate, final Calendar endDate) {
        super();
        this.this$0 = arg1;
        this.val$startDate = startDate;
        this.val$endDate = endDate;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        if(statusCode == 0) {
            this.this$0.photos = PhotoStore.findByOwnerAndAlbum(this.this$0.studentId, this.this$0.album.id);
            if(this.this$0.photos.size() > 0) {
                // With startDate, the batch is inserted at the front. With endDate, it is
                // appended. With neither, it also goes at the front.
                if(this.val$startDate != null) {
                    this.this$0.photoAdapter.addPhotos(this.this$0.photos, 0);
                }
                else if(this.val$endDate != null) {
                    // A batch smaller than 32 triggers the same call as an empty result.
                    if(this.this$0.photos.size() < 32) {
                        this.this$0.hasMore = false;
                    }

                    this.this$0.photoAdapter.addPhotos(this.this$0.photos, this.this$0.photoAdapter.getCount());
                }
                else if(this.val$startDate == null && this.val$endDate == null) {
                    if(this.this$0.photos.size() < 32) {
                        this.this$0.hasMore = false;
                    }

                    this.this$0.photoAdapter.addPhotos(this.this$0.photos, 0);
                }
            }
            else {
                this.this$0.hasMore = false;
            }

            // Shows the empty text whenever the adapter holds nothing, in both the success and
            // error paths.
            if(this.this$0.photoAdapter.getCount() == 0) {
                this.this$0.emptyText.setVisibility(0);
            }
            else {
                this.this$0.emptyText.setVisibility(8);
            }

            this.this$0.photoAdapter.notifyDataSetChanged();
            if(this.this$0.album != null) {
                this.this$0.updateAlbumTitle();
            }
        }
        else {
            if(this.this$0.photoAdapter.getCount() == 0) {
                this.this$0.emptyText.setVisibility(0);
            }
            else {
                this.this$0.emptyText.setVisibility(8);
            }

            this.this$0.handleError(statusCode, exception, -1);
        }

        // Runs for every outcome, before the progress dialog is hidden.
        this.this$0.loadingMore = false;
        this.this$0.hideProgressDialog();
    }
}
