package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * Refreshes the class list after the class request finishes.
 */
final class PublishRangeClearCallback implements TaskRunner.TaskCallback {
    final PublishRangeActivity activity;

    PublishRangeClearCallback(PublishRangeActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onResult(int resultCode, AppException e) {
        this.activity.hideProgressDialog();
        if (resultCode == 0) {
            // On success the class list is refreshed and the photo gallery and divider hidden; on
            // failure they stay as they were.
            PublishRangeActivity.refreshRangeForced(this.activity);
            this.activity.photoGallery.setVisibility(8);
            this.activity.dividerLine.setVisibility(8);
            return;
        }
        this.activity.handleError(resultCode, e, -1);
    }
}
