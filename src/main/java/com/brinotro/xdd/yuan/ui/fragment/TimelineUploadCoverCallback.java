package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;

final class TimelineUploadCoverCallback implements TaskCallback {

    TimelineUploadCoverCallback(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int status, AppException e) {
        // The dialog is hidden on both outcomes; success shows the new picture in the header.
        fragment.hideProgressDialog();
        if (status == 0) {
            fragment.refreshHeader();
        } else {
            fragment.handleError(status, e, R.string.upload_cover_icon_fail_tip);
        }
    }

    private final TimelineFragment fragment;
}
