/*
 * Handles the result of the forum creation request. It hides the progress dialog first, whatever
 * the outcome. Success hands the new forum id back to the caller, and each known error code gets
 * its own message.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ForumRequest;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ForumCreateResultCallback implements TaskRunner.TaskCallback {
    
    final ForumCreateActivity activity;
    final ForumRequest request;
    
    ForumCreateResultCallback(ForumCreateActivity activity, ForumRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final void onResult(int respCode, AppException e) {
        activity.hideProgressDialog();
        if (respCode == 0) {
            Intent intent = new Intent();
            // The id is read from the request after it has run.
            intent.putExtra("com.brinotro.xdd.yuan.String", request.forumId);
            // The value -1 is Activity.RESULT_OK, so the caller receives the created forum id.
            activity.setResult(-1, intent);
            activity.finish();
            return;
        } 
        // Code 20029 means the forum name is already taken. The screen stays open so the name can
        // be edited.
        if (respCode == 20029) {
            activity.toaster.showResMessage(R.string.Forum_Error_Name_Duplicate, 0);
            return;
        } 
        if (respCode == 400) {
            activity.toaster.showResMessage(R.string.forum_error_parameter_error, 0);
            return;
        } 
        // A 403 shows the not-a-member message and then calls openForum. Any code not matched
        // above goes to the activity's generic error handler.
        if (respCode == 403) {
            activity.toaster.showMessage(
                        activity.getString(R.string.forum_error_not_forum_member), 0);
            activity.openForum();
            return;
        } 
        activity.handleError(respCode, e, -1);
    }
}
