/*
 * Finishes the image-loading task of FilterImageActivity. A nonzero status reports an image-decode
 * error and stops. Otherwise any pending items are applied and the adapter is told to redraw.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class FilterImageLoadCallback implements TaskRunner.TaskCallback {
    final FilterImageActivity activity;
    
    FilterImageLoadCallback( final FilterImageActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onResult( final int statusCode, final AppException e ) {
        if ( statusCode != 0 ) {
            this.activity.handleError( statusCode, e, R.string.err_image_decode_failed );
            return;
        }
        // The null check lets the load finish when pending was never set, and an empty list skips
        // applyPendingItems.
        if ( this.activity.pending != null && this.activity.pending.size() > 0 ) {
            this.activity.applyPendingItems();
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
