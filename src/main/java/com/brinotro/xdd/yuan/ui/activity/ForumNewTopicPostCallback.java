/*
 * Handles the result of posting a new forum topic. Success shows a confirmation and goes back
 * through onBackPressed. Codes 404, 403 and 400 show specific messages, and only 403 also calls
 * openForum. Any other code goes to the activity's generic error handler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ForumNewTopicPostCallback implements TaskRunner.TaskCallback {
    
    final ForumNewTopicActivity activity;
    
    ForumNewTopicPostCallback(ForumNewTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int respCode, AppException e) {
        if (respCode == 0) {
            activity.toaster.showMessage(activity.getString(R.string.forum_new_topic_success), 0);
            // Going back through onBackPressed runs the same path as the back key, instead of
            // calling finish directly.
            activity.onBackPressed();
        } else if (respCode == 404) {
            activity.toaster.showMessage(activity.getString(R.string.forum_error_not_fount), 0);
        } else if (respCode == 403) {
            activity.toaster.showMessage(
                            activity.getString(R.string.forum_error_not_forum_member), 0);
            activity.openForum();
        } else if (respCode == 400) {
            activity.toaster.showMessage(
                            activity.getString(R.string.forum_error_parameter_error), 0);
        } else {
            activity.handleError(respCode, e, -1);
        }
    }
}
