package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * Handles the result of the forum update request. It hides the progress dialog first on every
 * outcome. Success only closes the screen and sets no result for the caller. Codes 20029, 400, 403
 * and 404 each show a specific message, and any other code goes to the generic handler.
 */
final class ForumInfoUpdateCallback implements TaskRunner.TaskCallback {
    
    final ForumInfoActivity activity;
    
    ForumInfoUpdateCallback(ForumInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int respCode, AppException e) {
        activity.hideProgressDialog();
        if (respCode == 0) {
            activity.finish();
            return;
        } 
        // Code 20029 reports a duplicate forum name. The screen stays open so the name can be
        // changed.
        if (respCode == 20029) {
            activity.toaster.showResMessage(R.string.Forum_Error_Name_Duplicate, 0);
            return;
        } 
        if (respCode == 400) {
            activity.toaster.showResMessage(R.string.forum_error_parameter_error, 0);
            return;
        } 
        if (respCode == 403) {
            activity.toaster.showMessage(
                        activity.getString(R.string.forum_error_not_forum_member), 0);
            // Only the 403 branch calls openForum after its message.
            activity.openForum();
            return;
        } 
        if (respCode == 404) {
            activity.toaster.showResMessage(R.string.forum_error_not_fount, 0);
            return;
        } 
        activity.handleError(respCode, e, -1);
    }
}
