/*
 * Ends a cover upload by hiding the progress dialog whatever the status. Status 0 then refreshes
 * the header, and any other status reports an error with the upload-failed tip.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;

final class MeUploadCoverCallback implements TaskCallback {

    MeUploadCoverCallback(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int status, AppException e) {
        fragment.hideProgressDialog();
        if (status == 0) {
            fragment.refreshHeader();
        } else {
            fragment.handleError(status, e, R.string.upload_cover_icon_fail_tip);
        }
    }

    private final MeFragment fragment;
}
