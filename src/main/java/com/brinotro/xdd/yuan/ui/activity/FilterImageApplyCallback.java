/*
 * Applies the result of a filter-state task to one page of FilterImageActivity. On success it
 * stores value as the state of the item at index and swaps that item's image. On failure it
 * reports an image-decode error. The progress dialog is hidden in both cases.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class FilterImageApplyCallback implements TaskRunner.TaskCallback {
    final FilterImageActivity activity;
    final int index;
    final int value;
    
    FilterImageApplyCallback( 
    		FilterImageActivity activity, final int index,
            final int value ) {
        this.activity = activity;
        this.index = index;
        this.value = value;
    }
    
    @Override
    public final void onResult( final int statusCode, final AppException e ) {
        if ( statusCode == 0 ) {
            // The size check and the update both run under FilterImageActivity.LOCK. An empty
            // items list skips the update entirely instead of calling get.
            synchronized ( FilterImageActivity.LOCK ) {
                if ( this.activity.items.size() != 0 ) {
                    final FilterImageActivity.FilterItem filterItem = (FilterImageActivity.FilterItem) this.activity.items
                            .get( this.index );
                    filterItem.state = this.value;
                    // State 0 shows onImage, and any other state shows offImage.
                    if ( filterItem.state == 0 ) {
                        FilterImageActivity.setImage(
                                filterItem.view, filterItem.onImage );
                    }
                    else {
                        FilterImageActivity.setImage(
                                filterItem.view, filterItem.offImage );
                    }
                }
            }
        }
        else {
            this.activity.handleError( statusCode, e, R.string.err_image_decode_failed );
        }
        this.activity.hideProgressDialog();
    }
}
