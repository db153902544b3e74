/*
 * Ends the save task of FilterImageActivity. The progress dialog is hidden and busy is cleared
 * before the status is checked, so both happen on success and on failure. Success finishes with
 * imageList and no flag, and failure reports an image-decode error.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class FilterImageSaveCallback implements TaskRunner.TaskCallback {
    final FilterImageActivity.SaveContext holder;
    
    FilterImageSaveCallback( final FilterImageActivity.SaveContext holder ) {
        this.holder = holder;
    }
    
    @Override
    public final void onResult( final int statusCode, final AppException e ) {
        this.holder.activity.hideProgressDialog();
        this.holder.activity.busy = false;
        if ( statusCode == 0 ) {
            this.holder.activity.finishWithImages(
                    this.holder.activity.imageList, false );
        }
        else {
            this.holder.activity.handleError( statusCode, e, R.string.err_image_decode_failed );
        }
    }
}
