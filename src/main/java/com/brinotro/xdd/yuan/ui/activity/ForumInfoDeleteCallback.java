/*
 * Handles the result of the forum deletion request. The progress dialog is hidden on every
 * outcome. Success sends a deleted flag back to the caller and closes the screen. Codes 404 and
 * 403 get their own messages, and any other code goes to the generic handler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ForumInfoDeleteCallback implements TaskRunner.TaskCallback {
    
    final ForumInfoActivity activity;
    
    ForumInfoDeleteCallback(ForumInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int respCode, AppException e) {
        activity.hideProgressDialog();
        if (respCode == 0) {
            Intent intent = new Intent();
            // The caller receives true under this key together with RESULT_OK, so it can tell that
            // the forum no longer exists.
            intent.putExtra("com.brinotro.xdddev.forum_deleted", true);
            activity.setResult(-1, intent);
            activity.finish();
            return;
        } 
        if (respCode == 404) {
            activity.toaster.showResMessage(R.string.forum_error_not_fount, 0);
            return;
        } 
        if (respCode == 403) {
            activity.toaster.showMessage(
                    activity.getString(R.string.forum_error_not_forum_member), 0);
            // After the not-a-member message, openForum is called.
            activity.openForum();
            return;
        } 
        activity.handleError(respCode, e, -1);
    }
}
