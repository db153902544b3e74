/*
 * Receives the result of posting a topic reply and updates the comment screen. For every status
 * the progress dialog is hidden and the activity's submit-finished step runs. Status 0 clears the
 * input, greys out and disables the send button, hides the keyboard and overlay, reloads and
 * rebinds the topic, and posts a scroll to the last row 500 ms later. Status 404 and 403 show a
 * message and then close the page or open the forum, and any other status goes to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/** 提交讨论回复 */
final class CommentSubmitListener implements TaskRunner.TaskCallback {
    final ForumTopicCommentsActivity activity;

    CommentSubmitListener(final ForumTopicCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final int status, final AppException exception) {
        activity.hideProgressDialog();
        // Runs while holding the activity's static LOCK, so this step cannot interleave with other
        // code that synchronizes on the same lock.
        synchronized (ForumTopicCommentsActivity.LOCK) {
            activity.onSubmitFinished();
        }
        if (status == 0) {
            activity.commentInput.setText("");
            if (activity.commentInput.getText().toString().equals("")) {
                activity.sendButton.setTextColor(activity.getResources().getColor(R.color.med_gray));
                activity.sendButton.setEnabled(false);
            }
            activity.hideSoftInput();
            activity.overlay.setVisibility(View.GONE);
            activity.topic = activity.loadTopic();
            activity.bindTopic(activity.topic);
            // 滚动列表到末尾
            activity.handler.postDelayed(new ScrollToBottomPostTask(this), 500);
        } else if (status == 404) {
            activity.toaster.showResMessage(R.string.note_detail_note_not_exist, Toast.LENGTH_SHORT);
            activity.finish();
        } else if (status == 403) {
            activity.toaster.showMessage(activity.getString(R.string.forum_error_not_forum_member), Toast.LENGTH_SHORT);
            activity.openForum();
        } else {
            activity.handleError(status, exception, -1);
        }
    }

}
