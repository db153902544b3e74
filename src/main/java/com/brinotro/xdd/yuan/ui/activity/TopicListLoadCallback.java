/*
 * Finishes a topic list load. On status 0 the forum's stored extra record, if one exists, has its
 * unread count zeroed and saved before the list is updated. Status 404 shows the not-found toast,
 * 403 shows the not-a-member toast and opens the forum, and other statuses go to handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ForumExtraStore;
import com.brinotro.xdd.yuan.entity.ForumExtra;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class TopicListLoadCallback implements TaskRunner.TaskCallback {
    final ForumTopicListActivity activity;

    TopicListLoadCallback(final ForumTopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final int status, final AppException exception) {
        if (status == 0) {
            final ForumExtra extra = ForumExtraStore.findByForumId(activity.forumId);
            // 清除unread记录
            if (extra != null) {
                extra.unread = 0;
                ForumExtraStore.saveOrUpdate(extra);
            }
            activity.updateAfterRefresh();
        } else if (status == 404) {
            activity.toaster.showResMessage(R.string.forum_error_not_fount, Toast.LENGTH_SHORT);
        } else if (status == 403) {
            activity.toaster.showResMessage(R.string.forum_error_not_forum_member, Toast.LENGTH_SHORT);
            activity.openForum();
        } else {
            activity.handleError(status, exception, -1);
        }
        // refreshFromTop is set by whichever call started the load, so for every status the
        // indicator that is stopped is the one that was shown, pull-down or load-more.
        if (activity.refreshFromTop) {
            activity.listView.stopRefresh();
        } else {
            activity.listView.stopLoadMore();
        }
        activity.hideProgressDialog();
    }
}
