/*
 * Applies the result of a photo load for the current owner and album. The photos are read back
 * from the store and placed into the adapter according to which date bound the load used, hasMore
 * is cleared when a page comes back short, and the empty text and album title are refreshed.
 * Failures still update the empty text before the error handler runs, and loadingMore and the
 * progress dialog are reset on both paths.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.PhotoStore;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.Calendar;

final class PhotoGridLoadResultCallback implements TaskRunner.TaskCallback {
    final Calendar endDate;
    final PhotoGridActivity activity;
    final Calendar startDate;

    PhotoGridLoadResultCallback(final PhotoGridActivity activity, final Calendar startDate, final Calendar endDate) {
        super();
        this.activity = activity;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public final void onResult(final int statusCode, final AppException exception) {
        if(statusCode == 0) {
            this.activity.photos = PhotoStore.findByOwnerAndAlbum(this.activity.studentId, this.activity.album.id);
            if(this.activity.photos.size() > 0) {
                // With a start date the photos go to the front of the grid; this branch never
                // clears hasMore.
                if(this.startDate != null) {
                    this.activity.photoAdapter.addPhotos(this.activity.photos, 0);
                }
                else if(this.endDate != null) {
                    if(this.activity.photos.size() < 32) {
                        this.activity.hasMore = false;
                    }

                    this.activity.photoAdapter.addPhotos(this.activity.photos, this.activity.photoAdapter.getCount());
                }
                else if(this.startDate == null && this.endDate == null) {
                    if(this.activity.photos.size() < 32) {
                        this.activity.hasMore = false;
                    }

                    this.activity.photoAdapter.addPhotos(this.activity.photos, 0);
                }
            }
            else {
                // An empty result clears hasMore whichever bound was used.
                this.activity.hasMore = false;
            }

            if(this.activity.photoAdapter.getCount() == 0) {
                this.activity.emptyText.setVisibility(0);
            }
            else {
                this.activity.emptyText.setVisibility(8);
            }

            this.activity.photoAdapter.notifyDataSetChanged();
            if(this.activity.album != null) {
                this.activity.updateAlbumTitle();
            }
        }
        else {
            if(this.activity.photoAdapter.getCount() == 0) {
                this.activity.emptyText.setVisibility(0);
            }
            else {
                this.activity.emptyText.setVisibility(8);
            }

            this.activity.handleError(statusCode, exception, -1);
        }

        this.activity.loadingMore = false;
        this.activity.hideProgressDialog();
    }
}
